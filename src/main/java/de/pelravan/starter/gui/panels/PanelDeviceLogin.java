/*
 * Asks for login input for a device and passes it to a callback that each showInfo supplies. init
 * is not called from the constructor but from showInfo, after the device, callback and option bits
 * are set, because the form's layout depends on them. Each call rebuilds the whole form with new
 * fields. Pressing Enter in any field or clicking the submit row sends the credentials, which are
 * wiped after the callback returns.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ComponentRow;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.SubmitCredentialsRow;
import de.pelravan.starter.gui.panels.params.DeviceLoginPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PanelDeviceLogin extends AbstractLoginPanel<DeviceLoginPanelParameters> {
	/**
	 * These are bit flags combined with OR. For example, 0b011 shows the user name and password
	 * rows with the user name fixed to admin, and 0b100 shows only the EP string row.
	 */
	public static final int OPTION_ADMIN_USER = 0b001;
	public static final int OPTION_INPUT_PASSWORD = 0b010;
	public static final int OPTION_INPUT_EPSTRING = 0b100;

	private int inputOptions;
	private Callback<Credentials, Void> callback;

	private JTextField inputUsername;
	private JPasswordField inputPassword;
	private JTextField inputEpString;

	public PanelDeviceLogin(StarterPanel owner) {
		super(owner);
	}

	@Override
	protected void init() {
		super.init();

		// The fields are recreated below, so the values and listeners from the previous showInfo
		// are dropped along with the old rows.
		content.removeAll();

		inputUsername = ComponentRow.getPreparedTextField();
		inputUsername.addActionListener((e) -> connect());

		inputPassword = ComponentRow.getPreparedPasswordField();
		inputPassword.addActionListener((e) -> connect());

		inputEpString = ComponentRow.getPreparedTextField();
		inputEpString.addActionListener((e) -> connect());

		addAutoScroll(inputUsername);
		addAutoScroll(inputPassword);
		addAutoScroll(inputEpString);

		content.add(new ContentRow(BtStarter.getString("login.title")));

		if ((inputOptions & OPTION_INPUT_EPSTRING) > 0) {
			content.add(new ContentRow(BtStarter.getString("login.ep_string"), 1,
					Branding.COLORS.get("FG2")));
			content.add(new ComponentRow(inputEpString, 1));
		}

		if ((inputOptions & OPTION_INPUT_PASSWORD) > 0) {
			content.add(new ContentRow(BtStarter.getString("login.username"), 1,
					Branding.COLORS.get("FG2")));
			content.add(new ComponentRow(inputUsername, 1));

			content.add(new ContentRow(BtStarter.getString("login.password"), 1,
					Branding.COLORS.get("FG2")));
			content.add(new ComponentRow(inputPassword, 1));
		}

		submit = new SubmitCredentialsRow(loginBlocked, loginBlockedCountdown, BtStarter.getString("login.do_login"),
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent event) {
						connect();
					}
				});
		content.add(submit);

		// Applied after the rows are built, and it takes effect even when the user name row is
		// hidden.
		if ((inputOptions & OPTION_ADMIN_USER) > 0) {
			inputUsername.setText("admin");
			inputUsername.setEnabled(false);
		}

		content.revalidate();
	}

	private void connect() {
		// Ignored while the inherited login block is active. The Enter listeners go through the
		// same check.
		if (loginBlocked)
			return;

		String username = inputUsername.getText();
		char[] pw = inputPassword.getPassword();
		char[] txt = inputEpString.getText().toCharArray();

		Credentials credentials = new Credentials(username, pw, txt);
		try {
			callback.call(credentials);
		} finally {
			// Runs even if the callback throws.
			credentials.clear();
		}
	}

	@Override
	public void showInfo(DeviceLoginPanelParameters params) throws IllegalArgumentException {
		Device dev = params.getDevice().orElseThrow(() -> new IllegalArgumentException("Device is required"));
		Callback<Credentials, Void> callback = params.getLoginCallback()
				.orElseThrow(() -> new IllegalArgumentException("Callback is required"));
		updateDevice(dev);

		this.callback = callback;
		// Missing options count as 0, which shows only the title and the submit row.
		inputOptions = params.getInputOptions().orElse(0);
		init();
	}
}
