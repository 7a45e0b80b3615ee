package de.pelravan.starter.devices;

import static de.pelravan.starter.BtStarter.getString;

import de.pelravan.starter.StarterGui;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class DiscoveryTest {

	@Test
	public void listsTheAnnouncedDevicesAndOpensOneOnClick() throws Exception {
		StarterGui.usePreferences("discovery");
		// its start beacon goes out before the starter listens: it is found by answering the discover request
		DeviceStandIn early = new DeviceStandIn("--device", "sernr=BT0300000130", "fw=3.9.2", "name=Early", "http=18200").start();
		StarterGui.start();
		StarterGui.clickRow(getString("intro.search_devices"));
		StarterGui.row("Early (BT0300000130)");
		// a v1 beacon names no port: the starter takes 80
		DeviceStandIn late = new DeviceStandIn("--device", "sernr=BT2010000220", "fw=1.3.0", "name=Cellar", "http=18201",
				"--device", "sernr=BT0100000311", "fw=0.11.8", "name=Old", "host=127.0.0.2", "http=80", "beacon=v1").start();
		try {
			StarterGui.row("Cellar (BT2010000220)");
			StarterGui.row("Old (BT0100000311)");
			StarterGui.screenshot("discovery");

			StarterGui.clickRow("Old (BT0100000311)");
			StarterGui.row(getString("device.ajax"));
			StarterGui.screenshot("device-ep21");
		} finally {
			early.stop();
			late.stop();
		}
	}
}
