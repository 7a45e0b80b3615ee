package de.pelravan.starter.devices;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.pelravan.starter.StarterGui;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.JLabel;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class RememberedDevicesTest {

	/**
	 * The row's second child must be a JLabel, and its icon is compared by identity, so only the
	 * exact instance from StarterPanel matches.
	 */
	private static boolean marked(Component row, javax.swing.Icon icon) {
		return ((JLabel) ((Container) row).getComponent(1)).getIcon() == icon;
	}

	@Test
	public void aRememberedDeviceIsListedRefreshedMarkedAndDeleted() throws Exception {
		StarterGui.usePreferences("remembered");
		DeviceStandIn standIn = new DeviceStandIn("--device", "sernr=BT0300000130", "fw=3.9.2", "name=Kitchen", "http=18250", "beacon=none").start();
		// what an earlier run saved; this run reads it at its start
		Device dev = new Device("Old name", "127.0.0.1", 18250);
		dev.setSernr("BT0300000130");
		dev.setVersion("3.9.2");
		StarterPreferences earlier = StarterGui.nextStart();
		earlier.getRememberedDevicePool().addDevice(dev, false);
		earlier.save();
		// Reflection replaces the static instance with one just read from the saved preferences.
		Field instance = StarterPreferences.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, StarterGui.nextStart());

		StarterGui.start();
		// refreshed in the background: the device's own name
		Component row = StarterGui.row("Kitchen (BT0300000130)");
		StarterGui.waitFor("the reachable mark", () -> marked(row, StarterPanel.getIconOk()));
		standIn.stop();
		DeviceGui.waitLong("the unreachable mark", () -> marked(row, StarterPanel.getIconError()));
		StarterGui.screenshot("intro-remembered");

		DeviceGui.choose(row, "Delete");
		StarterGui.waitFor("the row to go", () -> !row.isShowing());
		// With its only device gone, the heading of the device list is no longer shown.
		assertFalse(StarterGui.texts().contains(getString("intro.devices")));
		assertEquals(0, StarterGui.nextStart().getRememberedDevicePool().getDevices().length);
	}
}
