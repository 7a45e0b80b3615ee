/*
 * Drives the network settings card against DeviceStandIn devices. Each test starts a device, opens
 * its card from the intro card through the search, device, details and network settings rows,
 * reads the fields, types new values and saves. A save is judged by the exact dialog message that
 * appears. A successful save is also judged by what the DeviceStandIn then holds or what discovery
 * reports. The helpers take the last seven text fields as name, IP, netmask, gateway and DNS 1-3,
 * and any earlier non-password field as the ep string. One starter window serves all tests of the
 * class.
 */
package de.pelravan.starter;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertEquals;

import de.pelravan.starter.gui.InputBooleanRow;
import de.pelravan.starter.gui.Modal;
import de.pelravan.starter.gui.panels.PanelIntro;
import de.pelravan.starter.gui.panels.params.IntroPanelParameters;
import de.pelravan.starter.utils.discovery.DiscoveryService;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.DeviceStandIn;

/**
 * The network settings card of an EP3 and of a module, clicked through the starter against the
 * device stand-in, which answers over multicast JSON (ports 18400-18402)
 */
public class NetworkSettingsTest {

	/**
	 * Shared EP3 arguments; ep3() appends sernr, name and http. The trailing space keeps "sernr="
	 * a separate argument once the string is split on spaces.
	 */
	private static final String EP3 = "--device fw=3.9.2 host=198.51.100.1 netmask=255.255.255.0 default_gw=198.51.100.254"
			+ " dns_server1=198.51.100.53 admin=secret ep=epstr ";

	/**
	 * The window is started once per class, so each test reaches its card again through open().
	 */
	@BeforeClass
	public static void start() throws Exception {
		StarterGui.usePreferences("network-settings");
		StarterGui.start();
	}

	/** Opens the network settings card of a discovered device */
	private static void open(String row) throws Exception {
		// Showing the intro card first gives the same click path whatever card the previous test
		// left open.
		StarterGui.onEdt(() -> {
			StarterGui.findAll(StarterPanel.class, p -> true).get(0).showCard(PanelIntro.class, new IntroPanelParameters());
			return null;
		});
		StarterGui.clickRow(getString("intro.search_devices"));
		StarterGui.clickRow(row);
		StarterGui.clickRow(getString("device.details"));
		StarterGui.clickRow(getString("details.network_settings"));
	}

	/** name, IP, netmask, gateway, DNS 1-3 as shown, then the DHCP switch */
	private static List<String> values() throws Exception {
		// Runs on the event thread. Password fields go in as null, and only the last seven entries
		// are kept, followed by "dhcp true" or "dhcp false" from the first InputBooleanRow. The
		// EP3 card thus yields eight entries, such as name, IP, netmask, gateway, DNS 1, "", "",
		// "dhcp false".
		return StarterGui.onEdt(() -> {
			List<String> v = new ArrayList<>();
			for (JTextField f : StarterGui.findAllQuiet(JTextField.class)) {
				v.add(f instanceof JPasswordField ? null : f.getText());
			}
			// Copies the last seven entries into a list of their own before the DHCP entry is
			// appended.
			v = new ArrayList<>(v.subList(v.size() - 7, v.size()));
			v.add("dhcp " + StarterGui.findAllQuiet(InputBooleanRow.class).get(0).isSelected());
			return v;
		});
	}

	private static void waitForValues(String... expected) throws Exception {
		// While the card is rebuilt, values() can throw, for example on a negative subList start
		// when fewer than seven fields show, or when no InputBooleanRow is there yet. That counts
		// as not matching and polling goes on.
		StarterGui.waitFor("the values " + List.of(expected), () -> {
			try {
				return values().equals(List.of(expected));
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Types into the fields: ep string and admin password (as far as shown), then name, IP, netmask, gateway, DNS 1-3 */
	private static void type(String ep, String password, String... values) throws Exception {
		StarterGui.onEdt(() -> {
			List<JTextField> fields = StarterGui.findAllQuiet(JTextField.class);
			// Example: with 9 fields, first is 2. Non-password fields 0 and 1 get ep, and fields 2
			// to 8 get values[0] to values[6]. Any password field gets the password wherever it
			// sits.
			int first = fields.size() - 7;
			for (int i = 0; i < fields.size(); i++) {
				fields.get(i).setText(fields.get(i) instanceof JPasswordField ? password : i < first ? ep : values[i - first]);
			}
			return null;
		});
	}

	private static void save(String message) throws Exception {
		StarterGui.clickRow(getString("network.save"));
		// The message shows as a centred HTML label. row() waits for that exact text, so any other
		// message fails by timeout.
		StarterGui.row("<html><center>" + message + "</center></html>");
	}

	private static void ok() throws Exception {
		StarterGui.clickButton("OK");
		StarterGui.waitFor("the dialog to close", () -> StarterGui.findAllQuiet(Modal.class).isEmpty());
	}

	/** Starts an EP3 stand-in and opens its card, which shows the stand-in's values */
	private static DeviceStandIn ep3(String sernr, String name, int http) throws Exception {
		// Arguments are split on single spaces, so a name given here must not contain a space.
		DeviceStandIn standIn = new DeviceStandIn((EP3 + "sernr=" + sernr + " name=" + name + " http=" + http).split(" ")).start();
		open(name + " (" + sernr + ")");
		// The card is open only once it shows the values from the EP3 arguments, with DNS 2 and 3
		// empty and DHCP off.
		waitForValues(name, "198.51.100.1", "255.255.255.0", "198.51.100.254", "198.51.100.53", "", "", "dhcp false");
		return standIn;
	}

	@Test
	public void ep3ShowsSavesRefusesAndTimesOut() throws Exception {
		DeviceStandIn standIn = ep3("BT0300000130", "Hall", 18400);
		try {
			StarterGui.onEdt(() -> {
				// Scrolls the parent row of the ninth text field into view, so the screenshot
				// includes the bottom of the form.
				JComponent dns3 = (JComponent) StarterGui.findAllQuiet(JTextField.class).get(8).getParent();
				dns3.scrollRectToVisible(new Rectangle(dns3.getSize()));
				return null;
			});
			StarterGui.screenshot("network-settings");

			String[] changed = { "Hall 2", "198.51.100.7", "255.255.255.0", "198.51.100.1", "198.51.100.53", "198.51.100.54", "" };
			type("epstr", "wrong", changed);
			// The same values with the wrong admin password are refused with the password message.
			save(getString("network.saving.invalid_admin_passwd"));
			ok();
			type("epstr", "secret", changed);
			save(getString("network.saving.success"));
			StarterGui.screenshot("network-settings-saved");
			ok();
			// Discovery is asked by serial number until it knows the device and reports the saved
			// address.
			StarterGui.waitFor("discovery to show the new address", () -> DiscoveryService.getInstance().getDevice("BT0300000130") != null
					&& "198.51.100.7".equals(DiscoveryService.getInstance().getDevice("BT0300000130").getHost()));
			// the device answers with its new values
			StarterGui.clickRow(getString("details.network_settings"));
			waitForValues("Hall 2", "198.51.100.7", "255.255.255.0", "198.51.100.1", "198.51.100.53", "198.51.100.54", "", "dhcp false");

			// With the device stopped, the same save gets no answer and must end in the timeout
			// message.
			standIn.stop();
			type("epstr", "secret", changed);
			save(getString("network.saving.timeout"));
			ok();
		} finally {
			standIn.stop();
		}
	}

	@Test
	public void moduleShowsAndSavesItsKeys() throws Exception {
		DeviceStandIn standIn = new DeviceStandIn("--device sernr=BT2010000220 fw=1.3.0 name=Cellar http=18401 host=198.51.100.1 use_dhcpc=yes admin=modpw"
				.split(" ")).start();
		try {
			open("Cellar (BT2010000220)");
			// The module card shows DHCP on, from use_dhcpc=yes.
			waitForValues("Cellar", "198.51.100.1", "255.0.0.0", "", "", "", "", "dhcp true");
			// Clicking the DHCP row turns the switch off; the save then leaves the device's
			// use_dhcpc at "no".
			StarterGui.clickRow(getString("network.dhcpActive"));
			// ep is null. Any field before the last seven that is not a password field would be
			// set to null.
			type(null, "modpw", "Cellar", "198.51.100.8", "255.255.255.0", "", "", "", "");
			save(getString("network.saving.success"));
			ok();
			assertEquals("198.51.100.8", standIn.getDevices().get(0).host());
			assertEquals("no", standIn.getDevices().get(0).get("use_dhcpc"));
		} finally {
			standIn.stop();
		}
	}

	@Test
	public void eachValidatorCodeShowsItsMessage() throws Exception {
		DeviceStandIn standIn = ep3("BT0300000230", "Porch", 18402);
		try {
			// Each case gives IP, netmask, gateway, DNS 1-3, the message key, and the suffix the
			// dialog adds: the rejected value after a space, or nothing. Example: the first case
			// expects getString("network.error.invalid_ip") + " 1.2.3".
			String[][] cases = {
					{ "1.2.3", "255.255.255.0", "", "", "", "", "network.error.invalid_ip", " 1.2.3" },
					{ "127.0.0.5", "255.255.255.0", "", "", "", "", "network.error.restricted_ip", " 127.0.0.5" },
					{ "198.51.100.255", "255.255.255.0", "", "", "", "", "network.error.ip_equals_broadcast", "" },
					{ "198.51.100.0", "255.255.255.0", "", "", "", "", "network.error.ip_equals_network", "" },
					{ "169.254.1.1", "255.255.0.0", "", "", "", "", "network.error.reserved_ip", "" },
					{ "198.51.100.7", "255.0.255.0", "", "", "", "", "network.error.invalid_netmask", " 255.0.255.0" },
					{ "198.51.100.7", "255.255.255.0", "gw", "", "", "", "network.error.invalid_gateway", " gw" },
					{ "198.51.100.7", "255.255.255.0", "198.51.101.1", "", "", "", "network.error.gateway_unreachable", "" },
					{ "198.51.100.7", "255.255.255.0", "", "d1", "", "", "network.error.invalid_dns", " d1" },
					{ "198.51.100.7", "255.255.255.0", "", "", "d2", "", "network.error.invalid_dns", " d2" },
					{ "198.51.100.7", "255.255.255.0", "", "", "", "d3", "network.error.invalid_dns", " d3" } };
			for (String[] c : cases) {
				type("epstr", "secret", "Porch", c[0], c[1], c[2], c[3], c[4], c[5]);
				save(getString(c[6]) + c[7]);
				ok();
			}
			// The host is still the starting address after all cases, so none of the refused forms
			// reached the device.
			assertEquals("nothing was sent", "198.51.100.1", standIn.getDevices().get(0).host());
		} finally {
			standIn.stop();
		}
	}
}
