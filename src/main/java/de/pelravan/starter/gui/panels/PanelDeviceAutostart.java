/*
 * Edits a device's autostart settings: an enable checkbox, a user name and a password, with both
 * text fields enabled only while the checkbox is on. showInfo loads the device and must run before
 * any save, because saving writes into the device it stored. A stored non-empty password is shown
 * as a fixed placeholder, not as decrypted text. Saving writes the fields back, keeps the stored
 * password when the placeholder is left as it is, and adds the device to the remembered pool.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ComponentRow;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.InputBooleanRow;
import de.pelravan.starter.gui.panels.params.DeviceAutostartPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.utils.PasswordUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PanelDeviceAutostart extends AbstractPanel<DeviceAutostartPanelParameters> {
	private Device dev;

	private final InputBooleanRow inputAutostartEnabled;
	private final JTextField inputVisuUsername = ComponentRow.getPreparedTextField();
	private final JPasswordField inputVisuPassword = ComponentRow.getPreparedPasswordField();

	public static final String PLACEHOLDER = "########";
	private static final char[] PLACEHOLDER_CHARS = PLACEHOLDER.toCharArray();

	public PanelDeviceAutostart(StarterPanel owner) {
		super(owner);
		inputAutostartEnabled = new InputBooleanRow(BtStarter.getString("autostart.autostartActive"),
				1, Branding.COLORS.get("FG2"), e -> validateGui());
		init();
	}

	/**
	 * Runs from the checkbox listener and at the end of showInfo, so the text fields always follow
	 * the checkbox state.
	 */
	protected void validateGui() {
		boolean formActive;
		formActive = inputAutostartEnabled.isSelected();
		inputVisuUsername.setEnabled(formActive);
		inputVisuPassword.setEnabled(formActive);
	}

	@Override
	protected void init() {
		super.init();

		addAutoScroll(inputVisuUsername);
		addAutoScroll(inputVisuPassword);
	}

	private void updateGui() {
		content.removeAll();
		content.add(new ContentRow(BtStarter.getString("autostart.title")));
		content.add(inputAutostartEnabled);
		content.add(new ContentRow(BtStarter.getString("autostart.username"), 1,
				Branding.COLORS.get("FG2")));
		content.add(new ComponentRow(inputVisuUsername, 1));
		content.add(new ContentRow(BtStarter.getString("autostart.password"), 1,
				Branding.COLORS.get("FG2")));
		content.add(new ComponentRow(inputVisuPassword, 1));
		content.add(new ContentRow(BtStarter.getString("autostart.save"), 1,
				Branding.COLORS.get("FG2"), new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent event) {
						saveSettings();
						owner.showPreviousCard();
					}
				}));
		// Lays out the rebuilt rows again after removeAll.
		content.revalidate();
	}

	private void saveSettings() {
		dev.setAutostartEnabled(inputAutostartEnabled.isSelected());
		dev.setAutostartUser(inputVisuUsername.getText());
		// A field left exactly at the placeholder keeps the old encrypted password. Any other
		// text, including an empty field, is encrypted and replaces it.
		char[] pw = inputVisuPassword.getPassword();

		if (!isPlaceholder(pw)) {
			dev.setAutostartPass(dev.encrypt(pw));
		}
		PasswordUtils.clear(pw);
		// a device opened from the search is not remembered yet: adding it saves its autostart
		StarterPreferences.getInstance().getRememberedDevicePool().addDevice(dev);
	}

	@Override
	public void showInfo(DeviceAutostartPanelParameters params) throws IllegalArgumentException {
		dev = params.getDevice().orElseThrow(() -> new IllegalArgumentException("Device is required"));

		inputAutostartEnabled.setSelected(dev.isAutostartEnabled());
		inputVisuUsername.setText(dev.getAutostartUser());
		// Cleared first, so a device with no stored password shows an empty field instead of the
		// previous device's value.
		inputVisuPassword.setText("");
		char[] pw = dev.decrypt(dev.getAutostartPass());
		if (pw != null && pw.length > 0) {
			inputVisuPassword.setText(PLACEHOLDER);
		}
		PasswordUtils.clear(pw);
		validateGui();
		updateGui();
	}

	/**
	 * Compares content, so a typed password equal to the placeholder text counts as unchanged.
	 */
	private static boolean isPlaceholder(char[] pw) {
		return pw != null && Arrays.equals(pw, PLACEHOLDER_CHARS);
	}
}
