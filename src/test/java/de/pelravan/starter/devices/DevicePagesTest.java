package de.pelravan.starter.devices;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertFalse;

import de.pelravan.starter.StarterGui;

import javax.swing.JLabel;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class DevicePagesTest {

	/** name, serial, firmware, a row of its page */
	private static final String[][] DEVICES = { { "Ep33", "BT0300001030", "3.3.2", "device.startpages" },
			{ "Ep39", "BT0300001130", "3.9.2", "device.hooc_gateway_manager" }, { "Ep310", "BT0100001231", "3.10.1", "device.cubevision_editor" },
			{ "Ep21", "BT0100001311", "0.11.8", "device.ajax" }, { "Cvm", "BT1030001410", "1.6.0", "device.editor" },
			{ "Apm", "BT1040001510", "1.7.0", "device.hooc_gateway_manager" }, { "Dl2", "BT2010001620", "1.3.0", "device.configuration" },
			// the starter probes a DDG at port 80 itself; it reads no info of a KE2 or an unknown type
			{ "Ddg", "BT0400001710", "1.0.0", "device.details" }, { "Ke2", "BT2020001820", "1.3.0", "device.unable_to_connect" },
			{ "Other", "BT3990001900", "1.0.0", "device.unable_to_connect" } };

	private static boolean shown(String text, boolean link) {
		return StarterGui.findAllQuiet(JLabel.class).stream()
				.anyMatch(l -> text.equals(l.getText()) && (link || l.getParent().getMouseListeners().length == 0));
	}

	@Test
	public void eachTypeGetsItsPage() throws Exception {
		StarterGui.usePreferences("pages");
		String[] args = new String[DEVICES.length * 5];
		for (int i = 0; i < DEVICES.length; i++) {
			String[] d = DEVICES[i];
			String http = d[0].equals("Ddg") ? "80" : "" + (18210 + i);
			System.arraycopy(new String[] { "--device", "name=" + d[0], "sernr=" + d[1], "fw=" + d[2], "http=" + http }, 0, args, i * 5, 5);
		}
		DeviceStandIn standIn = new DeviceStandIn(args).start();
		try {
			StarterGui.start();
			StarterGui.clickRow(getString("intro.search_devices"));
			for (String[] d : DEVICES) {
				StarterGui.clickRow(d[0] + " (" + d[1] + ")");
				// the page's title row: no link, unlike the row of the list
				StarterGui.waitFor(d[0] + "'s page", () -> shown(getString(d[3]), true) && shown(d[0] + " (" + d[1] + ")", false));
				// what the DDG page says when its probe fails
				assertFalse(StarterGui.texts().contains("Unable to connect to device"));
				StarterGui.screenshot("device-" + d[0]);
				StarterGui.back();
			}
		} finally {
			standIn.stop();
		}
	}
}
