/*
 * Tests EpSystemUserPool and EpSystemUser against a two-user XML document. The tests cover lookup
 * by name and password, and access flags and levels addressed by "|"-separated paths. They also
 * cover changing a password, with the strength score from PasswordCheck, and a pool loaded from a
 * stream.
 */
package de.evbelor.login.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.evbelor.login.PasswordCheck;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class EpSystemUserPoolTest {

	/**
	 * admin has no config element; bt1 has config access with a network level of 2. Passwords are
	 * stored as plain text.
	 */
	private static final String USERS = "<ep2users version=\"0.1\">"
			+ "<user username=\"admin\" name=\"Administrator\" password=\"secret\"/>"
			+ "<user username=\"bt1\" name=\"Editor\" password=\"edit1234\"><config access=\"true\"><network level=\"2\"/></config></user>"
			+ "</ep2users>";

	/**
	 * Builds a fresh pool on every call, so a test that changes the user does not affect other
	 * tests.
	 */
	private static EpSystemUser bt1() throws Exception {
		return new EpSystemUserPool(new SAXBuilder().build(new StringReader(USERS))).getUser("bt1", "edit1234");
	}

	@Test
	public void aUserIsFoundByNameAndPasswordAndANewPasswordIsScored() throws Exception {
		EpSystemUserPool pool = new EpSystemUserPool(new SAXBuilder().build(new StringReader(USERS)));
		EpSystemUser bt1 = pool.getUser("bt1", "edit1234");
		assertEquals("Editor", bt1.getDescription());
		// admin's password does not open bt1.
		assertNull(pool.getUser("bt1", "secret"));
		assertTrue(bt1.hasAccess("config"));
		// A path with no element, such as "knx", denies access.
		assertFalse(bt1.hasAccess("knx"));
		bt1.setPassword("Zq7!xY2$pL9m".toCharArray());
		assertTrue(bt1.getPwScore() >= PasswordCheck.THRESHOLD_ALLOWED);
		// After setPassword, the new password finds the very same user object in the pool.
		assertSame(bt1, pool.getUser("bt1", "Zq7!xY2$pL9m"));
		// The first seven characters of that password, taken alone, score exactly 0.
		assertEquals(0.0, PasswordCheck.check("Zq7!xY2"), 0);
		// a pool read from a stream keeps plain passwords: the name must match as well
		EpSystemUserPool loaded = new EpSystemUserPool(new ByteArrayInputStream(USERS.getBytes(StandardCharsets.UTF_8)));
		assertNull(loaded.getUser("bt1", "secret"));
		// The stream-loaded pool finds bt1 with its own password and reads the same description.
		assertEquals("Editor", loaded.getUser("bt1", "edit1234").getDescription());
	}

	@Test
	public void levelsAreReadAndWrittenOnTheSamePathsAsAccess() throws Exception {
		EpSystemUser bt1 = bt1();
		// The level comes from the level attribute of network under config, addressed as
		// "config|network".
		assertEquals(2, bt1.getLevel("config|network"));
		bt1.setLevel("config|database", 3);
		// Setting a level on a path that has no element yet also grants access there.
		assertTrue(bt1.hasAccess("config|database"));
		bt1.setAccess("config|network", false);
		// Access can be withdrawn on a path that still carries a level.
		assertFalse(bt1.hasAccess("config|network"));
	}
}
