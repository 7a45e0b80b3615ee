/*
 * Edits a device's network settings. showInfo clears the form, lays it out for the chosen device
 * and asks the device for its current configuration; saveSettings then sends the edited values
 * back. Both requests go through NetworkConfiguration with a Callback whose handler moves its work
 * onto the Swing event thread, hides the progress dialog, and then fills the form or reports the
 * outcome. The field currentCallback holds whichever request is in flight, so the progress
 * dialog's Cancel button can cancel it. showInfo must run before validateGui(true) or a save,
 * since both read the device field.
 */
package de.pelravan.starter.gui.panels;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ComponentRow;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.InputBooleanRow;
import de.pelravan.starter.gui.panels.params.DeviceSettingsPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.NetworkConfiguration;
import de.pelravan.starter.utils.PasswordUtils;
import de.pelravan.starter.versions.ProductLoader;
import de.evbelor.utils.NetworkValidator;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PanelDeviceSettings extends AbstractPanel<DeviceSettingsPanelParameters> {

	/**
	 * Device whose settings are shown. showInfo sets it; the layout, the save request and both
	 * callbacks read it.
	 */
	private Device dev;
	private final JTextField inputSSHString = ComponentRow.getPreparedTextField();
	private final JPasswordField inputAdminPw = ComponentRow.getPreparedPasswordField();
	private final JTextField inputName = ComponentRow.getPreparedTextField();
	/**
	 * Toggling DHCP only enables or disables the address fields; it never rebuilds the layout.
	 */
	private final InputBooleanRow inputDhcp = new InputBooleanRow(BtStarter.getString("network.dhcpActive"), 1, Branding.COLORS.get("FG2"),
		  (e) -> validateGui(false));
	private final JTextField inputIpAddress = ComponentRow.getPreparedTextField();
	private final JTextField inputNetmask = ComponentRow.getPreparedTextField();
	private final JTextField inputGateway = ComponentRow.getPreparedTextField();
	private final JTextField inputDns1 = ComponentRow.getPreparedTextField();
	private final JTextField inputDns2 = ComponentRow.getPreparedTextField();
	private final JTextField inputDns3 = ComponentRow.getPreparedTextField();
	/**
	 * The request in flight, either the load or the save callback. It is replaced before each
	 * request, so the progress dialog's Cancel acts on the latest one.
	 */
	private Callback<?, Void> currentCallback;

	public PanelDeviceSettings(StarterPanel panel) {
		super(panel);
        init();
	}

	/**
	 * With rebuild false, only the enabled state of the six address fields follows the DHCP
	 * checkbox. With rebuild true, the whole form is also rebuilt for the current device, so dev
	 * must already be set.
	 */
	protected void validateGui(boolean rebuild) {

		boolean enabled = !inputDhcp.isSelected();
		inputIpAddress.setEnabled(enabled);
		inputNetmask.setEnabled(enabled);
		inputGateway.setEnabled(enabled);
		inputDns1.setEnabled(enabled);
		inputDns2.setEnabled(enabled);
		inputDns3.setEnabled(enabled);

		if (!rebuild)
			return;

		// Clearing first lets showInfo call this again for another device without duplicating
		// rows.
		content.removeAll();
		content.add(new ContentRow(BtStarter.getString("network.auth")));
		// The endpoint string row appears only for device types matching one of these patterns;
		// for any other type the form starts with the admin password.
		if (dev.isType("BT0(10|14|30|54)\\d{5}3[15]")) {
			content.add(new ContentRow(BtStarter.getString("network.ep_string"), 1, Branding.COLORS.get("FG2")));
			content.add(new ComponentRow(inputSSHString, 1));
		} else if (dev.isType("BT0(10|30|50|20|11|51|21|14|54|70)\\d{5}3[05]")) {
			content.add(new ContentRow(BtStarter.getString("network.ep_string"), 1, Branding.COLORS.get("FG2")));
			content.add(new ComponentRow(inputSSHString, 1));
		} else if (dev.isType("BT090\\d{5}30") || dev.isType("BT091\\d{5}30")) {
			content.add(new ContentRow(BtStarter.getString("network.ep_string"), 1, Branding.COLORS.get("FG2")));
			content.add(new ComponentRow(inputSSHString, 1));
		}
		content.add(new ContentRow(BtStarter.getString("network.admin_passwd"), 1, Branding.COLORS.get("FG2")));
		content.add(new ComponentRow(inputAdminPw, 1));
		content.add(new ContentRow(BtStarter.getString("network.settings")));
		content.add(new ContentRow(BtStarter.getString("network.name"), 1, Branding.COLORS.get("FG2")));
		content.add(new ComponentRow(inputName, 1));
		// Types matching this pattern get no DHCP row, but inputDhcp still holds the value loaded
		// from the device, and that value is still sent on save.
		if (!dev.isType("BT107\\d{5}20")) {
			content.add(inputDhcp);
		}
		content.add(new ContentRow(BtStarter.getString("network.ip_address"), 1, Branding.COLORS.get("FG2")));
		content.add(new ComponentRow(inputIpAddress, 1));
		content.add(new ContentRow(BtStarter.getString("network.subnet_mask"), 1, Branding.COLORS.get("FG2")));
		content.add(new ComponentRow(inputNetmask, 1));
		content.add(new ContentRow(BtStarter.getString("network.gateway"), 1, Branding.COLORS.get("FG2")));
		content.add(new ComponentRow(inputGateway, 1));
		content.add(new ContentRow(BtStarter.getString("network.dns_server"), 1, Branding.COLORS.get("FG2")));
		content.add(new ComponentRow(inputDns1, 1));
		content.add(new ComponentRow(inputDns2, 1));
		content.add(new ComponentRow(inputDns3, 1));
        // Clicking this row runs saveSettings with whatever the fields hold at that moment.
        ContentRow save = new ContentRow(BtStarter.getString("network.save"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                saveSettings();
            }
        });
		content.add(save);
		// revalidate makes Swing lay out the rows just added.
		content.revalidate();
	}

	@Override
	protected void init() {
		super.init();
		
		// Each input is registered with the base class's auto-scroll; a new input field needs the
		// same call.
		super.addAutoScroll(inputSSHString);
		super.addAutoScroll(inputAdminPw);
		super.addAutoScroll(inputName);
		super.addAutoScroll(inputIpAddress);
		super.addAutoScroll(inputNetmask);
		super.addAutoScroll(inputGateway);
		super.addAutoScroll(inputDns1);
		super.addAutoScroll(inputDns2);
		super.addAutoScroll(inputDns3);
	}

    /**
     * Builds a key/value map from the form and validates static addresses locally. It then sends
     * the map with the trimmed endpoint string and the trimmed admin password; the reply arrives
     * in saveCallback.
     */
    private void saveSettings() {

        BtStarter.getInstance().showDialog(BtStarter.getString("network.saving_title"), BtStarter.getString("network.saving"),
			new AbstractAction("Cancel") {
				@Override
				public void actionPerformed(ActionEvent e) {
					currentCallback.cancel();
				}
			});

        // These values are captured now, so on success the device gets the submitted values, not
        // whatever the fields hold later.
        String name = inputName.getText();
        String ipAddress = inputIpAddress.getText();
        String netmask = inputNetmask.getText();
        String gateway = inputGateway.getText();
        String dns1 = inputDns1.getText();
        String dns2 = inputDns2.getText();
        String dns3 = inputDns3.getText();
        HashMap<String, Object> m = new HashMap<>();
		// Keys come from the device in a fixed order: name, DHCP state, IP, netmask, gateway, then
		// three DNS servers. The loader in showInfo reads the same indices, so both must change
		// together.
		String[] params = NetworkConfiguration.getParams(dev);
		m.put(params[0], name);
        m.put(params[1], NetworkConfiguration.dhcpStatus(dev, inputDhcp.isSelected()));
        m.put(params[2], ipAddress);
        m.put(params[3], netmask);
        m.put(params[4], gateway);
        m.put(params[5], dns1);
        m.put(params[6], dns2);
        m.put(params[7], dns3);

        // Local validation runs only when the DHCP value equals the device's "off" value; with
        // DHCP on, the address fields are sent unchecked.
        if (NetworkConfiguration.dhcpStatus(dev, false).equals(m.get(params[1]))) {

            int res = NetworkValidator.validate(ipAddress, netmask, gateway, dns1, dns2, dns3);

            // A non-zero result becomes a message naming the offending field. For example, 6
            // yields the invalid-netmask text followed by the netmask entered; any code not listed
            // falls to the undefined-error text with the number.
            if (res != 0) {

                // transform to dialogue text
                String msg;
                switch (res) {
                    case 1:
                        msg = (BtStarter.getString("network.error.invalid_ip") + " " + ipAddress);
                        break;
                    case 2:
                        msg = (BtStarter.getString("network.error.restricted_ip") + " " + ipAddress);
                        break;
                    case 3:
                        msg = (BtStarter.getString("network.error.ip_equals_broadcast"));
                        break;
                    case 4:
                        msg = (BtStarter.getString("network.error.ip_equals_network"));
                        break;
                    case 5:
                        msg = (BtStarter.getString("network.error.reserved_ip"));
                        break;
                    case 6:
                        msg = (BtStarter.getString("network.error.invalid_netmask") + " " + netmask);
                        break;
                    case 7:
                        msg = (BtStarter.getString("network.error.invalid_gateway") + " " + gateway);
                        break;
                    case 8:
                        msg = (BtStarter.getString("network.error.gateway_unreachable"));
                        break;
                    case 9:
                        msg = (BtStarter.getString("network.error.invalid_dns") + " " + dns1);
                        break;
                    case 10:
                        msg = (BtStarter.getString("network.error.invalid_dns") + " " + dns2);
                        break;
                    case 11:
                        msg = (BtStarter.getString("network.error.invalid_dns") + " " + dns3);
                        break;
                    default:
                        msg = (BtStarter.getString("network.error.undefined_error") + " : " + res + ".");
                        break;
                }

				BtStarter.getInstance().showDialog( BtStarter.getString("network.error.title"), msg );
                // Nothing is sent when validation fails.
                return;

            }

        }

        Callback<Object, Void> saveCallback = new Callback<Object, Void>() {
            @Override
            protected Void handle(Object msg) {
                // All dialog and device updates run on the Swing event thread.
                EventQueue.invokeLater(() -> {

                    BtStarter.getInstance().hideDialog();

                    // Integer.MAX_VALUE marks a reply without msg_no and routes it to the default
                    // case, which shows the reply's msg text if present, otherwise the number.
                    int no = Integer.MAX_VALUE;
                    String alt = null;

                    // A reply that is not a JsonObject, such as the exception text passed in from
                    // the catch below, is shown as an undefined error.
                    if (!(msg instanceof JsonObject)) {
                        BtStarter.getInstance().showDialog(BtStarter.getString("network.saving.error_title"),
                              BtStarter.getString("network.saving.undefined_error") + " " + msg + ".");
                        return;
                    }

                    JsonElement m1 = ((JsonObject) msg).get("msg_no");
                    if (m1 != null)
                        no = m1.getAsInt();

                    m1 = ((JsonObject) msg).get("msg");
                    if (m1 != null)
                        alt = m1.getAsString();

                    AbstractAction onOkClicked = null;
                    String message;
                    String title = BtStarter.getString("network.saving.error_title");

                    switch (no) {

                        // On success the device record takes the submitted name, address and
                        // netmask. Its availability is reset to unknown and rechecked in the
                        // background, and the preferences are saved.
                        case 0:
                            dev.setName(name);
                            dev.setHost(ipAddress);
                            dev.setNetmask(netmask);
                            dev.setAvailability(Device.Availability.UNKNOWN);
                            ProductLoader.checkDeviceReachableAsync(dev);
                            StarterPreferences.getInstance().save();
                            message = BtStarter.getString("network.saving.success");
                            title = BtStarter.getString("network.saving.success_title");
                            // Only on success does OK refresh the discovery list through
                            // clearAndRebuild and return to the previous card.
                            onOkClicked = new AbstractAction() {
                                @Override
                                public void actionPerformed(ActionEvent actionEvent) {
                                    owner.getCard(PanelDiscovery.class).clearAndRebuild();
                                    owner.showPreviousCard();
                                }
                            };
                            break;

                        case 1:
                            message = BtStarter.getString("network.saving.invalid_ssh_string");
                            break;

                        case 2:
                            message = BtStarter.getString("network.saving.invalid_admin_passwd");
                            break;

                        case 3:
                            message = BtStarter.getString("network.saving.unable_to_parse_data");
                            break;

                        case 4:
                            message = BtStarter.getString("network.saving.invalid_configuration_values");
                            break;

                        case 5:
                            message = BtStarter.getString("network.saving.config_writer_error");
                            break;

                        // A msg_no of -1 is shown as the timeout message.
                        case -1:
                            message = BtStarter.getString("network.saving.timeout");
                            break;

                        default:
                            if (alt != null) {
                                message = BtStarter.getString("network.saving.undefined_error") + " " + alt + ".";
                            } else {
                                message = BtStarter.getString("network.saving.undefined_error") + " " + no + ".";
                            }
                            break;
                    }

					// Error dialogs get no OK action, so the user stays on the form to correct the
					// values and retry.
					if (onOkClicked == null)
						BtStarter.getInstance().showDialog(title, message);
					else
						BtStarter.getInstance().showDialog(title, message, onOkClicked);
				});
                return null;
            }
        };
        // Set before the request starts, so Cancel reaches this save rather than the earlier load.
        currentCallback = saveCallback;

		// The password is trimmed like the endpoint string; trimPassword may return a new array
		// after wiping the old one.
		char[] adminPassword = trimPassword(inputAdminPw.getPassword());

		try {
            NetworkConfiguration.saveConfiguration(
				BtStarter.getInstance().getMulticastThread(), m, dev, inputSSHString.getText().trim(), adminPassword, saveCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to send is handed to the callback, so the user sees the message in the
            // usual error dialog.
            saveCallback.call(e.getMessage());
		} finally {
			// The finally block wipes the password array whether sending succeeded or threw.
			PasswordUtils.clear(adminPassword);
        }

    }

	@Override
	public void showInfo(DeviceSettingsPanelParameters parameters) throws IllegalArgumentException {

		// Throws IllegalArgumentException when the parameters carry no device.
		this.dev = parameters.getDevice().orElseThrow(() -> new IllegalArgumentException("Device is required"));

		// Alle Inhalte löschen
        inputSSHString.setText("");
        inputAdminPw.setText("");
        inputName.setText("");
		// Every field is reset first, so values from a previously shown device never appear for
		// this one while it loads.
		inputDhcp.setSelected(false);
        inputIpAddress.setText("");
        inputNetmask.setText("");
        inputGateway.setText("");
        inputDns1.setText("");
        inputDns2.setText("");
        inputDns3.setText("");

		// Rebuilds the layout for this device type before the loading dialog opens.
		validateGui(true);

		// Cancel during loading also leaves the panel, since the form would otherwise stay empty.
		BtStarter.getInstance().showDialog( BtStarter.getString("network.loading_title"), BtStarter.getString("network.loading"),
			new AbstractAction("Cancel") {
				@Override
				public void actionPerformed(ActionEvent e) {
					currentCallback.cancel();
					owner.showPreviousCard();
				}
			});

		Callback<HashMap<String, String>, Void> loadCallback = new Callback<HashMap<String, String>, Void>() {
			@Override
			protected Void handle(HashMap<String, String> map) {

				EventQueue.invokeLater(() -> {

					// Popup entfernen
					BtStarter.getInstance().hideDialog();

					// A null map means no configuration was received, so an error is shown and the
					// panel is left.
					if (map == null) {
						BtStarter.getInstance().showDialog(BtStarter.getString("network.saving.error_title"),
							BtStarter.getString("network.loading.failed_to_retreive_data"));
						owner.showPreviousCard();
						return;
					}

					String[] params = NetworkConfiguration.getParams(dev);
					inputName.setText(map.get(params[0]).trim());
					// DHCP is checked when the stored value equals the text form of the device's
					// "on" value.
					inputDhcp.setSelected(NetworkConfiguration.dhcpStatus(dev, true).toString().equals(map.get(params[1])));
					inputIpAddress.setText(map.get(params[2]).trim());
					inputNetmask.setText(map.get(params[3]).trim());
					inputGateway.setText(map.get(params[4]).trim());
					inputDns1.setText(map.get(params[5]).trim());
					inputDns2.setText(map.get(params[6]).trim());
					inputDns3.setText(map.get(params[7]).trim());

					// Only updates the enabled state of the address fields; the layout built above
					// stays.
					validateGui(false);

				});

				return null;
			}

		};
		currentCallback = loadCallback;

		// Sends the request; the reply arrives later in loadCallback.
		NetworkConfiguration.requestConfiguration(BtStarter.getInstance().getMulticastThread(), dev, loadCallback);

	}

	/**
	 * Removes leading and trailing whitespace from a password, clearing the original array if a trimmed copy is made.
	 * @param password The password array to trim
	 * @return A trimmed password array, or the original if no trimming needed
	 */
	private static char[] trimPassword(char[] password) {
		// Null and empty arrays come back unchanged.
		if (password == null || password.length == 0)
			return password;

		int start = 0;
		int end = password.length;

		// Find first non-whitespace
		while (start < end && Character.isWhitespace(password[start]))
			start++;

		// Find last non-whitespace
		while (end > start && Character.isWhitespace(password[end - 1]))
			end--;

		// Example: for "  ab " start becomes 2 and end 4, so a two-char copy is returned and the
		// original wiped. An all-whitespace input ends with start equal to end and yields an empty
		// copy.
		if (start == 0 && end == password.length) {
			return password; // No trimming needed
		}

		// Create trimmed copy and clear original
		char[] trimmed = Arrays.copyOfRange(password, start, end);
		PasswordUtils.clear(password);
		return trimmed;
	}

}
