package de.pelravan.starter.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.pelravan.starter.model.Device;

import java.io.IOException;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class LoadDeviceInfosTest {

	private static String read(int port) throws IOException {
		Device d = new Device("test", "127.0.0.1", port);
		ProductLoader.loadDeviceInfos(d);
		// Joining the four fields lets one assert compare them all; a field that was never read
		// shows as null.
		return d.getSernr() + " " + d.getVersion() + " " + d.getName() + " " + d.getAvailability();
	}

	@Test
	public void eachFamilyIsReadAsItServesItsInfo() throws Exception {
		DeviceStandIn standIn = new DeviceStandIn("--device", "sernr=BT0300000130", "fw=3.9.6-pre3", "name=Hall", "http=18280", "beacon=none",
				"--device", "sernr=BT0100000031", "fw=3.10.1", "name=Roof", "http=18281", "beacon=none",
				"--device", "sernr=BT2010000020", "fw=1.3.0", "name=Cellar", "http=18282", "beacon=none",
				"--device", "sernr=BT2020000020", "fw=1.3.0", "name=Gate", "http=18283", "beacon=none").start();
		try {
			assertEquals("BT0300000130 3.9.6-pre3 Hall YES", read(18280));
			assertEquals("BT0100000031 3.10.1 Roof YES", read(18281));
			// a module: its JSON files
			assertEquals("BT2010000020 1.3.0 Cellar YES", read(18282));
			// a type whose info the starter does not read
			assertEquals("BT2020000020 null test NO", read(18283));
		} finally {
			standIn.stop();
		}
		Device gone = new Device("test", "127.0.0.1", 18280);
		try {
			ProductLoader.loadDeviceInfos(gone);
			fail();
		} catch (IOException e) {
			assertEquals("host not reachable 127.0.0.1 NO", e.getMessage() + " " + gone.getAvailability());
		}
	}
}
