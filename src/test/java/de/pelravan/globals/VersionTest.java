/*
 * Checks Version's ordering, in which a pre-release sorts below its release and the number parts
 * compare as numbers.
 */
package de.pelravan.globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

	@Test
	public void releasesAndPreReleasesAreOrderedAsTheDeviceDispatchNeeds() {
		// 10 is compared with 9 as a number, not as text, so the pre-release of 3.10.0 is newer
		// than 3.9.9.
		assertTrue(Version.isNewerThan("3.10.0-pre1", "3.9.9"));
		assertTrue(Version.isNewerOrEqual("3.9.6-pre3", "3.9.6-pre3"));
		assertTrue(Version.isOlderThan("3.9.6-pre2", "3.9.6-pre3"));
		assertTrue(Version.isNewerThan("3.3.5", "3.3.5-pre1"));
		assertFalse(Version.isNewerOrEqual("3.3.4", "3.3.5-pre1"));
		// A pre-release numbered 0 compares equal to the release itself.
		assertEquals(0, Version.compare("1.2.3-pre0", "1.2.3"));
	}
}
