package de.pelravan.starter.applets;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterGui;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.prefs.Preferences;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

import stubs.device.DeviceStandIn;

/** Autostart set on a device's details, and at the next start of the starter (port 18350) */
public class AutostartTest {

	@Test
	public void theNextStartCountsDownAndStartsTheVisualisationWithTheCredentialsSetUnlessCancelled() throws Exception {
		StarterGui.usePreferences("applet-autostart");
		DeviceStandIn standIn = new DeviceStandIn("--device name=Ep3 sernr=BT0101835030 fw=3.9.0 http=18350".split(" ")).start();
		Process next = null;
		try {
			// set at an earlier run
			Device dev = AppletGui.remember(standIn)[0];
			dev.setAutostartEnabled(true);
			AppletGui.start();
			// The mark limits the later log check to output written after this point, so launches
			// from earlier work are not counted.
			int mark = AppletGui.mark();
			StarterGui.row("Ep3");
			StarterGui.screenshot("autostart");
			StarterGui.clickRow(getString("autostart.cancel"));
			// The pause gives a countdown that kept running time to launch, so the check below
			// would catch it.
			Thread.sleep(4000);
			StarterGui.row(getString("intro.search_devices"));
			assertFalse(AppletGui.since(mark).contains("Launching applet"));

			// forgotten, then set up from the search, where the device is not remembered yet
			StarterPreferences.getInstance().getRememberedDevicePool().removeDevice(dev);
			StarterGui.clickRow(getString("intro.search_devices"));
			StarterGui.clickRow("Ep3 (BT0101835030)");
			StarterGui.clickRow(getString("device.details"));
			StarterGui.clickRow(getString("details.setupAutostart"));
			StarterGui.clickRow(getString("autostart.autostartActive"));
			// The fields are set on the event dispatch thread; the first password field takes the
			// password and the first plain text field the username.
			StarterGui.onEdt(() -> {
				StarterGui.findAllQuiet(JPasswordField.class).get(0).setText("visupw");
				StarterGui.findAllQuiet(JTextField.class).get(0).setText("visu");
				return null;
			});
			StarterGui.screenshot("device-autostart");
			StarterGui.clickRow(getString("autostart.save"));
			// Flushing writes the saved values out, so the fresh read by nextStart and the child
			// process below both see them.
			Preferences.userRoot().flush();
			dev = StarterGui.nextStart().getRememberedDevicePool().getAutostartDevices()[0];
			assertArrayEquals("visupw".toCharArray(), dev.decrypt(dev.getAutostartPass()));
			assertFalse(dev.getAutostartPass().contains("visupw"));

			// The child gets the same preferences root and a temp dir under target, so it starts
			// from what was just saved. Its error stream is merged into its output, so one reader
			// sees both.
			next = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.util.prefs.userRoot="
					+ System.getProperty("java.util.prefs.userRoot"), "-Djava.io.tmpdir=" + new File("target").getAbsolutePath(), "-cp",
					System.getProperty("java.class.path"), BtStarter.class.getName()).redirectErrorStream(true).start();
			StringBuilder out = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(next.getInputStream()));
			// A null line means the child closed its output before showing the applet; failing
			// with what was read avoids blocking for ever.
			while (!out.toString().contains("StandInApplet: shown")) {
				String line = in.readLine();
				if (line == null) {
					fail("the next start ended: " + out);
				}
				out.append(line).append('\n');
			}
			for (String given : new String[] { "param sernr=BT0101835030", "param username=visu", "param password=visupw", "param autologin=true" }) {
				assertTrue(out.toString(), out.toString().contains("#[" + getString("device.visualisation") + "(Ep3/BT0101835030)]: StandInApplet: " + given));
			}
		} finally {
			if (next != null) {
				// The child's own descendants are destroyed first, since destroying only the child
				// would leave them running.
				next.descendants().forEach(ProcessHandle::destroy);
				next.destroy();
			}
			standIn.stop();
		}
	}
}
