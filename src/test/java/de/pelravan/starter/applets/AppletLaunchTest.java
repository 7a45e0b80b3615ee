/*
 * Starts applets from the device pages of the running starter, each in a child JVM, and checks
 * them by what they print, which AppletGui copies from System.out. A launch marks the output and
 * clicks a device row. It waits for the applet's "shown" line and checks the jar paths, parameter
 * and language property given. It then closes the window at the screen position the applet printed
 * and waits for the deregistration line. Other tests cover a second start of a running applet,
 * jars that fail to load, and the login card of a Cvm device without a stored password.
 */
package de.pelravan.starter.applets;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pelravan.starter.StarterGui;

import java.awt.Rectangle;
import java.text.MessageFormat;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.DeviceStandIn;

/**
 * Applets started from the device pages of the running starter, each in a child JVM, against the
 * device stand-in (ports 18300-18309)
 */
public class AppletLaunchTest {

	private static DeviceStandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		StarterGui.usePreferences("applet-launch");
		// Four devices on ports 18300-18303. Cvm has stored=cvmpw, which remember() encrypts and
		// stores as its admin password. Cvm2 has no stored value, so its rows ask for a login.
		standIn = new DeviceStandIn(("--device name=Ep3 sernr=BT0101830030 fw=3.9.0 http=18300 --device name=Ep21 sernr=BT0101830111 fw=0.11.8 "
				+ "http=18301 jardelay=300 --device name=Cvm sernr=BT1331830210 fw=1.6.0 http=18302 admin=cvmpw stored=cvmpw"
				+ " --device name=Cvm2 sernr=BT1331830310 fw=1.6.0 http=18303 admin=cvmpw").split(" ")).start();
		// Puts the devices into the remembered pool, so openDevice can click them by name and
		// serial number.
		AppletGui.remember(standIn);
		AppletGui.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Ends any applet child process still running before the devices stop.
		AppletLaunchHandler.getInstance().destroyAllAppletProcesses();
		standIn.stop();
	}

	/** Starts the applet of a row and checks what it was given; closes it by a button of its window */
	private static void launch(String device, String sernr, String fw, String row, String page, String jarDir, String close) throws Exception {
		StarterGui.openDevice(device, sernr);
		// Taken before the click, so only output of this launch is searched.
		int mark = AppletGui.mark();
		AppletGui.clickLink(getString(row));
		String shown = AppletGui.line(mark, "StandInApplet: shown " + page);
		String given = AppletGui.since(mark);
		// Lines from a child JVM are prefixed with "#[row(device/sernr)]: ".
		assertTrue(given, given.contains("#[" + getString(row) + "(" + device + "/" + sernr + ")]: StandInApplet: applet stubs.applet.StandInApplet from file:"));
		// Example: Ep3, fw 3.9.0, jarDir "/bmxJava2/" expects
		// "/bab-starter/cached/BT0101830030/3.9.0/bmxJava2/standin-applet.jar".
		assertTrue(given, given.contains("/bab-starter/cached/" + sernr + "/" + fw + jarDir + "standin-applet.jar"));
		assertTrue(given, given.contains(jarDir + "standin-info.jar"));
		assertTrue(given, given.contains("StandInApplet: param device=" + device));
		assertTrue(given, given.contains("StandInApplet: property user.language="));
		// The shown line holds the page or window close button's position, which the Robot clicks.
		AppletGui.close(shown, close);
		AppletGui.line(mark, "Deregistered process for applet " + page + " of device " + device);
	}

	@Test
	public void eachDeviceRowStartsItsAppletInAChildJvmThatEndsWithItsWindowOrCloseCall() throws Exception {
		launch("Ep3", "BT0101830030", "3.9.0", "device.visualisation", "/bmxJava2/s_visu.php", "/bmxJava2/", "page");
		launch("Ep3", "BT0101830030", "3.9.0", "device.editor", "/bmxJava2/s_edit.php", "/bmxJava2/", "window");
		launch("Ep3", "BT0101830030", "3.9.0", "device.configuration", "/bmxJava2/s_config.php", "/bmxJava2/", "page");

		StarterGui.openDevice("Ep21", "BT0101830111");
		int mark = AppletGui.mark();
		AppletGui.clickLink(getString("device.visualisation"));
		StarterGui.screenshot("applet-start-card");
		// The inner wait finds the info jar loading line. The outer wait finds a "downloading: "
		// line after it, so the launcher screenshot is taken during the download.
		AppletGui.after(AppletGui.after(mark, "loading jar: http://127.0.0.1:18301/bmxJava2/standin-info.jar"), "downloading: ");
		AppletGui.screenshot("applet-loading-card", AppletGui.launcher());
		String shown = AppletGui.line(mark, "StandInApplet: shown /bmxJava2/visu.php");
		// Captures the applet window in the top-left 900x200 area of the screen.
		AppletGui.screenshot("applet-stand-in", new Rectangle(0, 0, 900, 200));
		AppletGui.close(shown, "window");
		AppletGui.line(mark, "Deregistered process for applet /bmxJava2/visu.php");
		launch("Ep21", "BT0101830111", "0.11.8", "device.editor", "/bmxJava2/edit.php", "/bmxJava2/", "page");
		launch("Ep21", "BT0101830111", "0.11.8", "device.configuration", "/config/ep2config_apl.php", "/bmxJava2/", "window");

		launch("Cvm", "BT1331830210", "1.6.0", "device.editor", "/cvm/editor.jsp", "/cvm/", "page");
		launch("Cvm", "BT1331830210", "1.6.0", "device.enocean", "/enocean-editor.jsp", "/cvm/", "window");
	}

	private static void dialog(String text) throws Exception {
		StarterGui.row("<html><center>" + text + "</center></html>");
		StarterGui.clickButton("OK");
	}

	@Test
	public void aRunningAppletIsNotStartedTwiceAndAFailedFetchEndsInTheLaunchersErrorDialog() throws Exception {
		StarterGui.openDevice("Ep3", "BT0101830030");
		int mark = AppletGui.mark();
		AppletGui.clickLink(getString("device.visualisation"));
		String shown = AppletGui.line(mark, "StandInApplet: shown /bmxJava2/s_visu.php");
		// the start card has no back button: the device is opened again from the intro card
		StarterGui.openDevice("Ep3", "BT0101830030");
		AppletGui.clickLink(getString("device.visualisation"));
		dialog(MessageFormat.format(getString("applet.running.msg"), getString("device.visualisation")));
		AppletGui.close(shown, "page");
		AppletGui.line(mark, "Deregistered process for applet /bmxJava2/s_visu.php");
		// Splitting gives one piece more than there are matches, so this asserts a single launch
		// since the mark. The second click started nothing.
		assertEquals(1, AppletGui.since(mark).split("Launching applet").length - 1);

		// Marks the Ep3 page and info jar as missing. The editor then fails on the page and the
		// configuration on the jar, each in the launcher's error dialog.
		standIn.getDevices().get(0).put("missing", "/bmxJava2/s_edit.php,/bmxJava2/standin-info.jar");
		try {
			AppletGui.clickLink(getString("device.editor"));
			AppletGui.line(mark, "java.io.FileNotFoundException: http://127.0.0.1:18300/bmxJava2/s_edit.php");
			AppletGui.screenshot("applet-error", AppletGui.launcher());
			AppletGui.launcherOk();
			AppletGui.line(mark, "Deregistered process for applet /bmxJava2/s_edit.php");
			StarterGui.openDevice("Ep3", "BT0101830030");
			AppletGui.clickLink(getString("device.configuration"));
			AppletGui.line(mark, "java.io.FileNotFoundException: http://127.0.0.1:18300/bmxJava2/standin-info.jar");
			AppletGui.launcherOk();
			AppletGui.line(mark, "Deregistered process for applet /bmxJava2/s_config.php");
		} finally {
			// Clears the missing entries, so later launches of this device fetch normally.
			standIn.getDevices().get(0).put("missing", "");
		}
	}

	@Test
	public void cvmRowsLogInWithTheLoginCardWhenNoPasswordIsStoredAndWrongOnesAreRefused() throws Exception {
		StarterGui.openDevice("Cvm2", "BT1331830310");
		AppletGui.clickLink(getString("device.editor"));
		// Wrong credentials bring the credentials.failed dialog, and the login card stays for
		// another try.
		type("admin", "wrong");
		StarterGui.clickRow(getString("login.do_login"));
		dialog(getString("credentials.failed"));
		type("admin", "cvmpw");
		int mark = AppletGui.mark();
		StarterGui.clickRow(getString("login.do_login"));
		AppletGui.close(AppletGui.line(mark, "StandInApplet: shown /cvm/editor.jsp"), "window");
		AppletGui.line(mark, "Deregistered process for applet /cvm/editor.jsp");

		// the EnOcean row hands the login to the applet's process, which is refused there
		StarterGui.openDevice("Cvm2", "BT1331830310");
		AppletGui.clickLink(getString("device.enocean"));
		type("admin", "wrong");
		StarterGui.clickRow(getString("login.do_login"));
		// For the EnOcean row, the refusal appears in the child's output and the launcher's error
		// dialog, not on the login card.
		AppletGui.line(mark, "java.io.IOException: Unable to log in.");
		AppletGui.launcherOk();
		AppletGui.line(mark, "Deregistered process for applet /enocean-editor.jsp");
	}

	private static void type(String user, String password) throws Exception {
		StarterGui.onEdt(() -> {
			StarterGui.findAllQuiet(JPasswordField.class).get(0).setText(password);
			// The user goes into the first enabled text field that is not a password field;
			// disabled fields are skipped.
			StarterGui.findAllQuiet(JTextField.class).stream().filter(f -> !(f instanceof JPasswordField) && f.isEnabled()).findFirst().get().setText(user);
			return null;
		});
	}
}
