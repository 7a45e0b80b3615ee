/*
 * Starts a DeviceStandIn that offers one licence over HTTP on port 18102 and points LicencePool at
 * that URL. The pool must be available and list the key rap, while it reports both queried licence
 * types as inactive for the device's serial number.
 */
package de.evbelor.utils.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class LicencePoolTest {

	@Test
	public void theDevicesLicenceFileIsReadAndFitsNoCaller() throws Exception {
		DeviceStandIn device = new DeviceStandIn("--device", "sernr=BT0100000035", "http=18102", "licences=rap").start();
		LicencePool pool = LicencePool.getInstance(new URL("http://127.0.0.1:18102/"), true, false);
		try {
			assertTrue(pool.isAvailable());
			assertEquals("rap", pool.getLicenceKeys()[0]);
			assertEquals(LicencePool.STATE_INACTIVE, pool.getLicenceState(LicencePool.KEY_RAP, "BT0100000035"));
			assertEquals(LicencePool.STATE_INACTIVE, pool.getLicenceState(LicencePool.KEY_HIC_PHONE, "BT0100000035"));
		} finally {
			// Disposed before the device stops, in the finally block, so a failed assertion still
			// releases both.
			pool.dispose();
			device.stop();
		}
	}
}
