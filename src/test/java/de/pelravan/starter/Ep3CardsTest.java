/*
 * Starts one DeviceStandIn with three EP3 devices (Creds, Login and Config), remembers each in the
 * starter's preferences, and clicks through the starter's cards. The helpers open a device's
 * details row, fill the text fields, confirm dialogs, and read row texts out of the Swing tree.
 * The tests check three things: credentials are stored encrypted only when the device accepts
 * them; the login card's lock grows after each failed login; and the configuration test gives each
 * row its result unless it is ended early.
 */
package de.pelravan.starter;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import de.pelravan.starter.gui.Modal;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.SubmitCredentialsRow;
import de.pelravan.starter.gui.panels.PanelDeviceTest;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.DeviceSettings;
import stubs.device.DeviceStandIn;

/**
 * Set credentials, the device login card and the configuration test of EP3 devices, clicked
 * through the starter against the device stand-in (ports 18510-18533)
 */
public class Ep3CardsTest {

	private static DeviceStandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		StarterGui.usePreferences("ep3-cards");
		String[] common = { "admin=pw", "ep=ep", "tunneling_ia=1.1.250;1.1.251" };
		// The joined text is split on single spaces, so no value may contain a space. Each
		// device's options are followed by the common options, and the last two strings add
		// network settings to the Config device only.
		standIn = new DeviceStandIn(String.join(" ", "--device sernr=BT0100000130 name=Creds fw=3.9.9 http=18510 https=18511 bmx=18512 ssh=18513",
				String.join(" ", common), "--device sernr=BT0100000230 name=Login fw=3.5.0 http=18520 bmx=18522 ssh=18523",
				String.join(" ", common), "--device sernr=BT0100000330 name=Config fw=3.9.5 http=18530 bmx=18532 ssh=18533",
				String.join(" ", common), "default_gw=10.0.0.1 dns_server1=10.0.0.2 dns_server3=10.0.0.3 ntp_server1=ntp.example",
				"reachable=10.0.0.1,10.0.0.2,8.8.8.8,google.com timereceiver=no").split(" ")).start();
		for (DeviceSettings s : standIn.getDevices()) {
			Device dev = StarterGui.device(s);
			dev.setHttpsPort(s.getInt("https", -1));
			// Only Config has its admin password and ep string stored beforehand, so its test card
			// can start without a login.
			if (s.get("name").equals("Config")) {
				dev.setAdminPass(dev.encrypt("pw".toCharArray()));
				dev.setEpString(dev.encrypt("ep".toCharArray()));
			}
			StarterPreferences.getInstance().getRememberedDevicePool().addDevice(dev);
		}
		StarterGui.start();
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	/** Opens a row on the details card of a remembered device */
	private static Device open(String name, String detailsRow) throws Exception {
		Device dev = null;
		// Keeps the last remembered device with the given name; if no device has that name, dev
		// stays null and getSernr throws.
		for (Device d : StarterPreferences.getInstance().getRememberedDevicePool().getDevices()) {
			dev = d.getName().equals(name) ? d : dev;
		}
		StarterGui.openDevice(name, dev.getSernr());
		StarterGui.clickRow(getString("device.details"));
		StarterGui.clickRow(getString(detailsRow));
		return dev;
	}

	private static void type(String ep, String password) throws Exception {
		StarterGui.onEdt(() -> {
			// JPasswordField extends JTextField, so this finds both kinds: password fields get the
			// password and every other enabled field gets the ep string.
			for (JTextField f : StarterGui.findAllQuiet(JTextField.class)) {
				if (f.isEnabled()) {
					f.setText(f instanceof JPasswordField ? password : ep);
				}
			}
			return null;
		});
	}

	private static void dialog(String key) throws Exception {
		StarterGui.row("<html><center>" + getString(key) + "</center></html>");
		StarterGui.clickButton("OK");
		// The dialog counts as closed only when no Modal is left in the component tree.
		StarterGui.waitFor("the dialog to close", () -> StarterGui.findAllQuiet(Modal.class).isEmpty());
	}

	/** the text of the submit row, on the event thread */
	private static String submitText() {
		// Takes the first SubmitCredentialsRow and the JLabel that is its first child; that label
		// holds either the login text or the time left.
		return ((JLabel) StarterGui.findAllQuiet(SubmitCredentialsRow.class).get(0).getComponent(0)).getText();
	}

	/** The value of a row on the test card, shown or not */
	private static String value(Component c, String name) {
		// Searches depth first. Once a match is found, later children are not searched, so the
		// first matching row wins; null means no row has that name.
		if (c instanceof PropertyRow && ((JLabel) ((Container) c).getComponent(0)).getText().equals(name)) {
			return ((JLabel) ((Container) c).getComponent(1)).getText();
		}
		String found = null;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			found = found == null ? value(child, name) : found;
		}
		return found;
	}

	@Test
	public void credentialsAreStoredEncryptedOnlyWhenTheDeviceTakesThem() throws Exception {
		Device dev = open("Creds", "details.set_credentials");
		type("ep", "pw");
		StarterGui.screenshot("ep3-credentials");
		StarterGui.clickRow(getString("credentials.save"));
		dialog("credentials.saved");
		assertArrayEquals("pw".toCharArray(), dev.decrypt(dev.getAdminPass()));
		// The stored password must decrypt to the typed one and must not equal the plain text.
		assertNotEquals("pw", dev.getAdminPass());
		assertArrayEquals("ep".toCharArray(), dev.decrypt(dev.getEpString()));

		StarterGui.clickRow(getString("details.set_credentials"));
		type("ep", "wrong");
		StarterGui.clickRow(getString("credentials.save"));
		// The device refuses the wrong password, so the values stored by the first save must stay
		// unchanged.
		dialog("credentials.failed");
		assertArrayEquals("pw".toCharArray(), dev.decrypt(dev.getAdminPass()));
		assertArrayEquals("ep".toCharArray(), dev.decrypt(dev.getEpString()));
	}

	@Test
	public void theLoginCardIsBlockedLongerAfterEachFailedLoginUntilARightOne() throws Exception {
		Device dev = open("Login", "details.test_settings");
		// The submit row shows 5 after the first failed login and 10 after the second; each round
		// waits until the row shows the login text again.
		for (String blocked : new String[] { "5", "10" }) {
			type("ep", "wrong");
			StarterGui.clickRow(getString("login.do_login"));
			dialog("test.result.cancelled_login_failed");
			assertEquals(blocked, StarterGui.onEdt(Ep3CardsTest::submitText));
			StarterGui.screenshot("ep3-login");
			StarterGui.waitFor("the login to be free", () -> getString("login.do_login").equals(submitText()));
		}
		type("ep", "pw");
		StarterGui.clickRow(getString("login.do_login"));
		dialog("test.result.error");
		// A right login resets the device's count of failed attempts to zero.
		assertEquals(0, dev.getFailedLoginAttempts());
	}

	@Test
	public void theConfigurationTestFillsEachRowAndSumsUpUnlessEndedEarly() throws Exception {
		open("Config", "details.test_settings");
		dialog("test.result.error");
		String[] rows = { "test.gateway", "test.dns #1", "test.dns #2", "test.dns #3", "test.ping_ext_ip", "test.ping_ext_host",
				"test.ntp #1", "test.ntp #2", "test.ntp #3", "test.knx_tunneling_ia", "test.time_recv_job", "test.time_sync" };
		// One letter per row of rows, in the same order: P passed, F failed, N not configured. For
		// example, index 1 is "test.dns #1", which is shown as the translated name followed by "
		// #1" and must read passed.
		String results = "PPNFPPFNNPNP";
		for (int i = 0; i < rows.length; i++) {
			String[] row = rows[i].split(" ");
			String name = getString(row[0]) + (row.length > 1 ? " " + row[1] : "");
			String expected = getString("test.result." + (results.charAt(i) == 'P' ? "passed" : results.charAt(i) == 'F' ? "failed" : "not_configured"));
			// The row name is also the assertion message, so a failure names the row.
			assertEquals(name, expected, value(StarterGui.row(name), name));
		}
		StarterGui.screenshot("ep3-configuration-test");
		StarterGui.back();

		// leaving the card ends the test after the running step
		DeviceSettings config = standIn.getDevices().get(2);
		// The longer ping time keeps the gateway step running long enough to leave the card while
		// it runs.
		config.put("pingtime", "1000");
		StarterGui.clickRow(getString("details.test_settings"));
		StarterGui.row(getString("test.gateway"));
		StarterGui.back();
		dialog("test.result.timesync_none");
		PanelDeviceTest card = StarterGui.findAll(StarterPanel.class, p -> true).get(0).getCard(PanelDeviceTest.class);
		// The test ended early, so the time sync row keeps its placeholder.
		assertEquals("...", value(card, getString("test.time_sync")));

		config.put("pingtime", "0");
		// With DHCP on, the test is cancelled before the gateway step, so that row keeps its
		// placeholder too.
		config.put("use_dhcpc", "yes");
		StarterGui.clickRow(getString("details.test_settings"));
		dialog("test.result.cancelled_dhcp");
		assertEquals("...", value(StarterGui.row(getString("test.gateway")), getString("test.gateway")));
	}
}
