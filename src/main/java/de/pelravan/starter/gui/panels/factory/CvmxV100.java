/*
 * Builds the Swing rows for one device family. initDevice fills a device's entry panel with a
 * details link and, when the device answers, clickable rows that open device web pages in a
 * browser. initDeviceDetails lists serial, firmware, host and netmask, plus optional cache,
 * network-settings and credential actions. For types matching the BT004 pattern, an EnOcean row
 * obtains a session id through CVMLoader before opening its page, and goes through the login card
 * when no admin password is stored. No test panel is offered.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceCredentials;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelDeviceLogin;
import de.pelravan.starter.gui.panels.PanelDeviceSettings;
import de.pelravan.starter.gui.panels.params.DeviceCredentialsPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.gui.panels.params.DeviceLoginPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceSettingsPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;
import de.pelravan.starter.utils.PasswordUtils;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class CvmxV100 extends DevicePanelFactory {

	/**
	 * When true, the EnOcean and credential rows appear for every device, and the EnOcean click
	 * skips the login card even with no stored password.
	 */
	private static final boolean FORCE_SHOW_EO = false;
	/**
	 * Threshold for Version.isNewerThan in initDeviceDetails; only firmware ranked newer than this
	 * gets the network settings row.
	 */
	private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION = "0.0.0";

	/**
	 * Variant for callers with no panel to fall back to; a failed session lookup is only logged.
	 */
	private void browse(final Device dev, final CVMLoader loader, final String dest) {
		this.browse(dev, loader, dest, null, false);
	}

	/**
	 * Asks the loader for a session id first and only then opens dest with a "BT-Auth-Session="
	 * string carrying it. If the lookup throws, no browser is started, and with showLoginOnFailure
	 * set the owner blocks device login, so owner must be non-null in that case.
	 */
	private void browse(final Device dev, final CVMLoader loader, final String dest, final StarterPanel owner, final boolean showLoginOnFailure) {
		final String session;
		try {
			session = loader.getSessionId();
		} catch (final Exception e) {
			e.printStackTrace();
			if (showLoginOnFailure) {
				owner.blockDeviceLogin();
			}
			return;
		}

		this.tryStartBrowserForDevice(dev, dest, "BT-Auth-Session=" + session);

	}

	@Override
	void initDevice(final JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		panel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
			}
		}));

		// Unreachable devices stop after the name and details rows, so none of the browser entries
		// are added.
		if (!dev.isReachable()) {
			panel.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
			return;
		}

		panel.add(new ContentRow(BtStarter.getString("device.start")));
		panel.add(new ContentRow(BtStarter.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				tryStartBrowserForDevice(dev, "/cubevision/index.html");
			}
		}));

		// isType receives a regular expression: BT004, then five digits, then 2 or 4, then 0.
		if (dev.isType("BT004\\d{5}(2|4)0") || FORCE_SHOW_EO) {
			final String eo = BtStarter.getString("device.enocean");
			panel.add(new ContentRow(eo, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent e) {
					// Decrypts the stored admin password only to test it for emptiness, then wipes
					// the array at once.
					final char[] adminPass = dev.decrypt(dev.getAdminPass());
					// A password is needed when the stored value is null or empty, or when it
					// decrypts to null or to zero characters.
					final boolean passwordNeeded = (dev.getAdminPass() == null || dev.getAdminPass().isEmpty()) || (adminPass == null || adminPass.length == 0);
					PasswordUtils.clear(adminPass);

					if (passwordNeeded && !FORCE_SHOW_EO) {
						owner.showCard(PanelDeviceLogin.class, new DeviceLoginPanelParameters(dev, new Callback<Credentials, Void>() {
							@Override
							protected Void handle(final Credentials c) {
								// Credentials without a password end the callback with only an
								// error message, so no loader or browser is started.
								if (c == null || c.getPassword() == null) {
									System.err.println("wrong login format");
									return null;
								}

								final CVMLoader loader = new CVMLoader(dev, c.getUsername(), c.getPassword());
								// With showLoginOnFailure true, a failed session lookup makes the
								// owner block device login.
								browse(dev, loader, "/enocean", owner, true);
								return null;
							}
						}, 2));

					} else {
						// Decrypts afresh because the earlier array was already cleared; it logs
						// in as the fixed user "admin", and the finally block wipes the array even
						// if CVMLoader or browse throws.
						final char[] pw = dev.decrypt(dev.getAdminPass());
						try {
							final CVMLoader loader = new CVMLoader(dev, "admin", pw);
							browse(dev, loader, "/enocean");
						} finally {
							PasswordUtils.clear(pw);
						}
					}

				}
			}));
		}

		panel.add(new ContentRow(BtStarter.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				tryStartBrowserForDevice(dev, "/config.jsp");
			}
		}));

		panel.add(new ContentRow(BtStarter.getString("device.hooc_gateway_manager"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				tryStartBrowserForDevice(dev, "/hooc-gateway-manager/");
			}
		}));

	}

	@Override
	void initDeviceDetails(final JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName()));
		panel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if (dev.getNetmask() != null && !dev.getNetmask().isEmpty() && !"0.0.0.0".equals(dev.getNetmask())) {
			panel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}

		if (ProductLoader.hasCachedJars(dev)) {
			panel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent e) {
					// After clearing, the owner returns to the previous card instead of leaving
					// this details view open with its clear entry.
					ProductLoader.clearCache(dev);
					owner.showPreviousCard();
				}
			}));
		}

		if (Version.isNewerThan(dev.getVersion(), HIDE_NETWORK_SETTINGS_MAX_VERSION)) {
			panel.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent e) {
					owner.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
				}
			}));
		}

		if (dev.isType("BT004\\d{5}(2|4)0") || FORCE_SHOW_EO) {
			panel.add(new ContentRow(BtStarter.getString("details.set_credentials"), new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent e) {
					// The credentials card gets CVMLoader's admin-credential verifier for this
					// device, combined through Callback.map with Credentials::getPassword.
					owner.showCard(PanelDeviceCredentials.class, new DeviceCredentialsPanelParameters(dev, Callback.map(CVMLoader.makeVerifyAdminCredentialsCallback(dev), Credentials::getPassword)));

				}
			}));
		}

	}

	@Override
	ProductLoader initDeviceTests(final JPanel panel, final Device device, final StarterPanel owner) {
		return null;
	}

}
