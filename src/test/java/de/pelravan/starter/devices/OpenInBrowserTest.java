package de.pelravan.starter.devices;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertEquals;

import de.pelravan.starter.StarterGui;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.model.SupportedProtocolScheme;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class OpenInBrowserTest {

	/**
	 * If BROWSER_LOG is unset, getenv gives null and new File throws a NullPointerException when
	 * the class loads.
	 */
	private static final File LOG = new File(System.getenv("BROWSER_LOG"));

	/** Clicks a row and returns what the browser stand-in was given and got */
	public static String open(String row) throws Exception {
		// With no log yet the count is 0, so the first line written is the one returned.
		int before = LOG.exists() ? Files.readAllLines(LOG.toPath()).size() : 0;
		StarterGui.clickRow(getString(row));
		StarterGui.waitFor("the browser stand-in", () -> LOG.exists() && lines().size() > before);
		return lines().get(before);
	}

	private static List<String> lines() {
		try {
			return Files.readAllLines(LOG.toPath());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void rowsOpenTheUrlTheSettingsAndFirmwareGive() throws Exception {
		StarterGui.usePreferences("browser");
		// Deleting the log keeps it to this run's lines.
		LOG.delete();
		DeviceStandIn standIn = new DeviceStandIn("--device", "sernr=BT0300000130", "fw=3.9.9", "name=Hall", "http=18260", "beacon=none").start();
		try {
			StarterGui.start();
			StarterGui.clickRow(getString("intro.add_device"));
			DeviceGui.connect("127.0.0.1", 18260);
			// the device answers the browser
			assertEquals("http://127.0.0.1:18260/web.visu/ 404", open("device.control_l"));
			// firmware 3.9.9 and later: HTTPS, on its default port as no HTTPS port is known
			assertEquals("https://127.0.0.1:443/update/", open("device.web_fw_update").split(" ")[0]);
			// With HTTPS chosen in the settings, the same row that gave http on port 18260 now
			// gives https on port 443.
			StarterPreferences.getInstance().getSettings().setProtocolToUse(SupportedProtocolScheme.HTTPS);
			assertEquals("https://127.0.0.1:443/web.visu/", open("device.control_l").split(" ")[0]);
		} finally {
			standIn.stop();
		}
		// an opened device is remembered: what a new start reads
		Device[] read = StarterGui.nextStart().getRememberedDevicePool().getDevices();
		// Exactly one device must be stored, with name, serial, firmware, host and port as seen by
		// the device.
		assertEquals(1, read.length);
		assertEquals("Hall BT0300000130 3.9.9 127.0.0.1:18260", read[0].getName() + " " + read[0].getSernr() + " " + read[0].getVersion() + " "
				+ read[0].getHost() + ":" + read[0].getPort());
	}
}
