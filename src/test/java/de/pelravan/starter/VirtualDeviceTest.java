/*
 * Runs the virtual device card in name order, each test relying on the state the previous one
 * leaves: the stored token, the given consent, the open card and an open dialog. The class setup
 * makes a token with TokenMaker from the relay port and forwards in PORTS, starts a DeviceStandIn
 * with a relay, and opens the virtual device card. The tests then cover token checking and
 * storage, GDPR consent and the tunnel to the device page, a relay that goes away, and a relay
 * whose host key changed.
 */
package de.pelravan.starter;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import de.pelravan.starter.devices.OpenInBrowserTest;
import de.pelravan.starter.gui.panels.PanelDevice;
import de.pelravan.starter.model.StarterPreferences;

import java.net.ConnectException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.device.DeviceStandIn;
import stubs.relay.TokenMaker;

/** The virtual device card, as a user runs it: token entry, consent, tunnel, device page, relay down */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VirtualDeviceTest {

	/**
	 * Every token carries these ports. The relay port 18622 and the HTTP and HTTPS forwards 18680
	 * and 18683 match the relay, http and https arguments of DEVICE.
	 */
	private static final String[] PORTS = { "port=18622", "http=18680", "ssh=18681", "bmx=18682", "https=18683" };
	/**
	 * The relay key is the same file the valid token is made with in start().
	 */
	private static final String[] DEVICE = { "--device", "sernr=BT0100000035", "fw=3.10.0", "name=Virtual", "host=127.0.0.2", "http=18680",
			"https=18683", "beacon=none", "relay=18622", "relaykey=target/relay/virtual.pub" };
	private static String token;
	/**
	 * Reassigned by d_, which starts the device again with other arguments.
	 */
	private static DeviceStandIn device;

	@BeforeClass
	public static void start() throws Exception {
		StarterGui.usePreferences("virtual");
		token = TokenMaker.make(args("key=target/relay/virtual.pub"));
		device = new DeviceStandIn(DEVICE).start();
		StarterGui.start();
		StarterGui.clickRow(getString("intro.virtual_device"));
	}

	/**
	 * Prepends PORTS, so every token made here has the same forwards and differs only in the extra
	 * arguments.
	 */
	private static String[] args(String... more) {
		List<String> all = new ArrayList<>(List.of(PORTS));
		all.addAll(List.of(more));
		return all.toArray(new String[0]);
	}

	private static void enterToken(String text) throws Exception {
		List<String> rows = List.of(getString("virtep.accesstoken.enter"), getString("virtep.accesstoken.change"));
		// The row reads the "enter" text while no token is stored and the "change" text after, so
		// either text finds it.
		StarterGui.click(StarterGui.findAll(JLabel.class, l -> rows.contains(l.getText())).get(0).getParent());
		StarterGui.waitFor("the token dialog", () -> !StarterGui.findAllQuiet(JTextArea.class).isEmpty());
		StarterGui.onEdt(() -> {
			StarterGui.findAllQuiet(JTextArea.class).get(0).setText(text);
			return null;
		});
		StarterGui.clickButton("OK");
	}

	private static String dialogText(String key) {
		return "<html><center>" + getString(key) + "</center></html>";
	}

	private static boolean gdprShown() {
		return !StarterGui.findAllQuiet(JCheckBox.class).isEmpty();
	}

	/**
	 * The device counts as reached when the second component of the row holding the device-name
	 * label shows StarterPanel.ICON_OK.
	 */
	private static boolean deviceReached() {
		return StarterGui.findAllQuiet(JLabel.class).stream().anyMatch(l -> getString("virtep.devicename").equals(l.getText())
				&& ((JLabel) l.getParent().getComponent(1)).getIcon() == StarterPanel.ICON_OK);
	}

	@Test
	public void a_tokensAreCheckedAndOnlyValidOnesStored() throws Exception {
		enterToken("no token");
		StarterGui.row(getString("virtep.invalidtoken"));
		// A token made with days=-1 and another key is reported expired, and connecting with it
		// brings the same message as a dialog.
		enterToken(TokenMaker.make(args("days=-1", "key=target/relay/expired.pub")));
		StarterGui.row(getString("virtep.tokenexpired"));
		StarterGui.clickRow(getString("virtep.doconnect"));
		StarterGui.row(dialogText("virtep.tokenexpired"));
		StarterGui.clickButton("OK");
		// A blank entry clears the token: the info row shows "-" and the preferences hold no
		// token.
		enterToken("  ");
		StarterGui.row(getString("virtep.tokeninfo") + ": -");
		assertNull(StarterPreferences.getInstance().getToken());

		enterToken(token);
		// The info label must begin with the date 30 days from now in yyyy-MM-dd, the expiry the
		// test expects for the token made in start().
		String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
		StarterGui.waitFor("the expiry", () -> StarterGui.findAllQuiet(JLabel.class).stream()
				.anyMatch(l -> l.getText() != null && l.getText().startsWith(getString("virtep.tokeninfo") + ": " + expiry)));
		assertEquals(token, StarterPreferences.getInstance().getToken());
	}

	@Test
	public void b_connectAsksConsentOnceThenTunnelsToTheDevice() throws Exception {
		StarterGui.clickRow(getString("virtep.doconnect"));
		StarterGui.waitFor("the GDPR modal", VirtualDeviceTest::gdprShown);
		StarterGui.screenshot("virtual-gdpr");
		StarterGui.clickButton("OK");
		StarterGui.waitFor("the modal to close", () -> !gdprShown());
		// OK without the tick declines: no consent is stored and nothing listens on the forwarded
		// HTTP port.
		assertNull(StarterPreferences.getInstance().getProperty("gdprAccepted"));
		// A successful connect fails the test; only ConnectException lets it pass.
		try (Socket s = new Socket("127.0.0.1", 18680)) {
			throw new AssertionError("declined, yet the HTTP port is forwarded");
		} catch (ConnectException expected) {
		}

		StarterGui.clickRow(getString("virtep.doconnect"));
		StarterGui.waitFor("the GDPR modal", VirtualDeviceTest::gdprShown);
		StarterGui.onEdt(() -> {
			StarterGui.findAllQuiet(JCheckBox.class).get(0).doClick();
			return null;
		});
		StarterGui.clickButton("OK");
		StarterGui.row(getString("virtep.connected"));
		assertEquals("yes", StarterPreferences.getInstance().getProperty("gdprAccepted"));
		StarterGui.waitFor("the device reached", VirtualDeviceTest::deviceReached);
		StarterGui.screenshot("virtual-card");

		// With consent stored, a further connect must not show the modal again.
		StarterGui.clickRow(getString("virtep.doconnect"));
		assertFalse("consent is asked once", gdprShown());

		StarterGui.clickRow(getString("virtep.devicename"));
		StarterGui.waitFor("the device page", () -> !StarterGui.findAllQuiet(PanelDevice.class).isEmpty());
		StarterGui.row("Virtual (BT0100000035)");
		StarterGui.screenshot("virtual-device-page");
		// from 3.9.9 on, the default start page is shown over HTTPS, through the token's https forward
		assertEquals("https://127.0.0.1:18683/bmxJava2/default.php 404", OpenInBrowserTest.open("device.startpage_default"));
	}

	@Test
	public void c_aRelayThatIsGoneIsSeenAndGivesConError() throws Exception {
		StarterGui.onEdt(() -> {
			// Returns from the device page to the virtual card before the relay goes away.
			StarterGui.findAll(StarterPanel.class, p -> true).get(0).showPreviousCard();
			return null;
		});
		// Stopping the device takes its relay away; the card must notice this by itself and show
		// not connected.
		device.stop();
		StarterGui.row(getString("virtep.notconnected"));
		StarterGui.waitFor("the device shown unreached", () -> !deviceReached());

		StarterGui.clickRow(getString("virtep.doconnect"));
		// The conerror dialog stays open; d_ closes it first.
		StarterGui.row(dialogText("virtep.conerror"));
		StarterGui.row(getString("virtep.conerrorinfo"));
	}

	@Test
	public void d_aRelayWhoseHostKeyChangedIsRefused() throws Exception {
		StarterGui.clickButton("OK");
		List<String> otherKey = new ArrayList<>(List.of(DEVICE));
		// Same device, but with a different relay host key file; the connect must be refused with
		// conerror.
		otherKey.add("relayhostkey=target/relay/other-hostkey");
		device = new DeviceStandIn(otherKey.toArray(new String[0])).start();
		try {
			StarterGui.clickRow(getString("virtep.doconnect"));
			StarterGui.row(dialogText("virtep.conerror"));
			StarterGui.screenshot("virtual-relay-key-changed");
			StarterGui.clickButton("OK");
		} finally {
			device.stop();
		}
		// The original arguments connect again, so the refusal came from the host key alone.
		device = new DeviceStandIn(DEVICE).start();
		try {
			StarterGui.clickRow(getString("virtep.doconnect"));
			StarterGui.row(getString("virtep.connected"));
		} finally {
			device.stop();
		}
	}
}
