package de.pelravan.starter.devices;

import static de.pelravan.starter.BtStarter.getString;

import de.pelravan.starter.StarterGui;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class AddDeviceTest {

	@Test
	public void aDeviceIsAddedByHostAndPort() throws Exception {
		StarterGui.usePreferences("add");
		DeviceStandIn standIn = new DeviceStandIn("--device", "sernr=BT1030000110", "fw=1.6.0", "name=Garden", "http=18230", "beacon=none").start();
		try {
			StarterGui.start();
			StarterGui.clickRow(getString("intro.add_device"));
			StarterGui.row(getString("add.connect"));
			StarterGui.screenshot("add-device");
			DeviceGui.connect("127.0.0.1", 18230);
			StarterGui.row("Garden (BT1030000110)");
			StarterGui.row(getString("device.cubevision"));

			StarterGui.back();
			DeviceGui.connect("127.0.0.1", 18231);
			// The error label wraps the message in centered HTML, so the expected row text carries
			// the same tags.
			StarterGui.row("<html><center>" + getString("add.error") + " host not reachable 127.0.0.1</center></html>");
			StarterGui.screenshot("add-device-error");
			StarterGui.clickButton("OK");
		} finally {
			standIn.stop();
		}
	}
}
