/*
 * Collects a device's admin password and EP string, checks them through an optional callback and
 * stores them encrypted. showInfo binds the device and callback and puts a placeholder in each
 * field whose stored value is non-empty. updateGui then builds the form and shows the EP field
 * only for certain device types. The submit row blocks itself while the save runs later on the
 * event thread. Success returns to the previous card; failure calls the inherited login block.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ComponentRow;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.SubmitCredentialsRow;
import de.pelravan.starter.gui.panels.params.DeviceCredentialsPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;
import de.pelravan.starter.utils.PasswordUtils;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PanelDeviceCredentials extends AbstractLoginPanel<DeviceCredentialsPanelParameters> {
	public static final String PLACEHOLDER = "########";
	private static final char[] PLACEHOLDER_CHARS = PLACEHOLDER.toCharArray();

	public static final String DLG_TITLE = BtStarter.getString("credentials.title");

	private final JTextField inputSSHString = ComponentRow.getPreparedTextField();
	private final JPasswordField inputAdminPw = ComponentRow.getPreparedPasswordField();
	/**
	 * May be null, and then any non-empty input is saved without verification.
	 */
	private Callback<Credentials, Boolean> verifyCallback;

	public PanelDeviceCredentials(StarterPanel owner) {
		super(owner);
		init();
	}

	@Override
	protected void init() {
		super.init();

		addAutoScroll(inputSSHString);
		addAutoScroll(inputAdminPw);
	}

	private void updateGui() {
		content.removeAll();
		content.add(new ContentRow(BtStarter.getString("credentials.title")));

		// only these device types ask for an EP string
		if (dev.isType("BT0(10|14|30|54)\\d{5}3[15]")
				|| dev.isType("BT0(10|30|50|20|11|51|21|14|54|70)\\d{5}3[05]")
				|| dev.isType("BT090\\d{5}30")
				|| dev.isType("BT091\\d{5}30")
		) {
			// For other types the hidden EP field is still read on save, so a stored EP string
			// stays behind its placeholder.
			content.add(new ContentRow(BtStarter.getString("credentials.ep_string"), 1,
					Branding.COLORS.get("FG2")));
			content.add(new ComponentRow(inputSSHString, 1));
		}
		content.add(new ContentRow(BtStarter.getString("credentials.admin_passwd"), 1,
				Branding.COLORS.get("FG2")));
		content.add(new ComponentRow(inputAdminPw, 1));

		submit = new SubmitCredentialsRow(loginBlocked, loginBlockedCountdown, BtStarter.getString("credentials.save"),
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent event) {
						if (loginBlocked)
							return;
						submit.block(BtStarter.getString("credentials.please_wait"));
						// The save is posted rather than run inline, so this click handler returns
						// before verification starts.
						EventQueue.invokeLater(() -> {
							if (saveSettings()) {
								owner.showPreviousCard();
								submit.unblock();
							} else {
								// The row is unblocked only on success; on failure control passes
								// to the inherited blockLogin.
								blockLogin();
							}
						});
					}
				});
		content.add(submit);
		content.revalidate();
	}

	/**
	 * Returns false only when verification fails. Clearing both values and a successful save both
	 * return true.
	 */
	private boolean saveSettings() {
		boolean success = true;
		String adminPass = dev.getAdminPass(), epString = dev.getEpString();
		char[] credPass = inputAdminPw.getPassword(), credEp = inputSSHString.getText().toCharArray();

		boolean adminPlaceholder = isPlaceholder(credPass);
		boolean epPlaceholder = isPlaceholder(credEp);

		// Two empty fields clear both stored values without calling the verifier. The dialog
		// appears only if something had been stored.
		if ((credPass == null || credPass.length == 0) && (credEp == null || credEp.length == 0)) { // Beide Felder leer
			if ((adminPass != null && !adminPass.isEmpty()) || (epString != null && !epString.isEmpty())) { // Gespeicherte Passwörter löschen
				BtStarter.getInstance().showDialog(DLG_TITLE, BtStarter.getString("credentials.deleted"));
			}
			dev.setAdminPass("");
			dev.setEpString("");
			StarterPreferences.getInstance().save();
		} else {
			boolean loginSuccessful = true;
			if (verifyCallback != null) {
				// A placeholder stands for the stored value, so that value is decrypted and the
				// verifier sees real input. For example, if the admin field is left at the
				// placeholder and a new EP string is typed, the stored admin password and the new
				// EP string are checked together.
				if (adminPlaceholder) {
					credPass = dev.decrypt(adminPass);
				}
				if (epPlaceholder) {
					credEp = dev.decrypt(epString);
				}
				Credentials cred = new Credentials(null, credPass, credEp);
				loginSuccessful = verifyCallback.call(cred);
			}

			// Also reached when no verifier is set. Each placeholder field keeps its stored value,
			// and every other field, even an empty one, is encrypted and replaces it.
			if (loginSuccessful) {
				// Speichern nur, wenn keine Platzhalter gesetzt
				if (!adminPlaceholder) {
					dev.setAdminPass(dev.encrypt(credPass));
				}
				if (!epPlaceholder) {
					dev.setEpString(dev.encrypt(credEp));
				}
				StarterPreferences.getInstance().save();
				BtStarter.getInstance().showDialog(DLG_TITLE, BtStarter.getString("credentials.saved"));
			} else {
				success = false;
				BtStarter.getInstance().showDialog(DLG_TITLE, BtStarter.getString("credentials.failed"));
			}
		}

		// Wipes whatever arrays the two variables hold at this point, including decrypted stored
		// values.
		PasswordUtils.clear(credPass);
		PasswordUtils.clear(credEp);
		return success;
	}

	@Override
	public void showInfo(DeviceCredentialsPanelParameters params) throws IllegalArgumentException {
		Device dev = params.getDevice().orElseThrow(() -> new IllegalArgumentException("Device is required"));
		updateDevice(dev);
		// If no callback is given, verification is turned off.
		verifyCallback = params.getCallback().orElse(null);

		inputSSHString.setText("");
		inputAdminPw.setText("");
		char[] sshString = dev.decrypt(dev.getEpString());
		if (sshString != null && sshString.length > 0) {
			inputSSHString.setText(PLACEHOLDER);
		}
		PasswordUtils.clear(sshString);

		char[] adminPw = dev.decrypt(dev.getAdminPass());
		if (adminPw != null && adminPw.length > 0) {
			inputAdminPw.setText(PLACEHOLDER);
		}
		PasswordUtils.clear(adminPw);
		updateGui();
	}

	private static boolean isPlaceholder(char[] value) {
		return value != null && Arrays.equals(value, PLACEHOLDER_CHARS);
	}
}
