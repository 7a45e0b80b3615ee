/*
 * Checks that HostInformation, given only the host and the HTTP port, reads the BMX and SSH ports,
 * serial number, firmware and name the DeviceStandIn was started with.
 */
package de.evbelor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class HostInformationTest {

	@Test
	public void portsSerialFirmwareAndNameAreReadFromTheDevice() throws Exception {
		DeviceStandIn device = new DeviceStandIn("--device", "sernr=BT0100000035", "fw=3.9.0", "name=Living", "http=18101",
				"bmx=18735", "ssh=18036").start();
		try {
			HostInformation info = new HostInformation("127.0.0.1", 18101);
			assertEquals(18735, info.getBmxTcpPort());
			assertEquals(18036, info.getSshPort());
			assertEquals(18101, info.getHttpPort());
			assertEquals("BT0100000035", info.getSernr());
			// Only the end is compared, so any text before "3.9.0" in the reported version passes.
			assertTrue(info.getFwVersion().endsWith("3.9.0"));
			assertEquals("Living", info.getEpName());
		} finally {
			device.stop();
		}
	}
}
