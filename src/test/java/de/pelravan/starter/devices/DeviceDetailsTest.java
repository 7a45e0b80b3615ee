/*
 * Opens the details of a discovered device, checks that they list its serial, firmware, host,
 * netmask and ports, and then clears its jar cache. Before the details open, an empty visu.jar is
 * created under the temp dir at cached/serial/firmware. After the clear, the whole serial
 * directory must be gone and the device page must show again.
 */
package de.pelravan.starter.devices;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterGui;

import java.io.File;
import java.util.List;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class DeviceDetailsTest {

	@Test
	public void detailsShowTheDeviceAndClearItsJarCache() throws Exception {
		StarterGui.usePreferences("details");
		DeviceStandIn standIn = new DeviceStandIn("--device", "sernr=BT0300000130", "fw=3.9.2", "name=Hall", "http=18270", "netmask=255.255.255.0")
				.start();
		try {
			StarterGui.start();
			StarterGui.clickRow(getString("intro.search_devices"));
			StarterGui.clickRow("Hall (BT0300000130)");
			File jar = new File(BtStarter.getTempDir(), "cached/BT0300000130/3.9.2/visu.jar");
			jar.getParentFile().mkdirs();
			// createNewFile returns false when the file already exists, so a file left by an
			// earlier run fails the test here.
			assertTrue(jar.createNewFile());
			StarterGui.clickRow(getString("device.details"));

			StarterGui.row(getString("details.port_https"));
			List<String> texts = StarterGui.texts();
			assertTrue(texts.toString(), texts.containsAll(List.of("BT0300000130", "3.9.2", "127.0.0.1", "255.255.255.0", "18270", "443")));
			StarterGui.screenshot("details");
			StarterGui.clickRow(getString("details.clear_cache"));
			StarterGui.row(getString("device.hooc_gateway_manager"));
			assertFalse(new File(BtStarter.getTempDir(), "cached/BT0300000130").exists());
		} finally {
			standIn.stop();
		}
	}
}
