/*
 * Builds the Swing rows for one device family: initDevice fills the device card, initDeviceDetails
 * fills the details card, and initDeviceTests supplies nothing. Each clickable row is a ContentRow
 * whose MouseAdapter either switches the owning StarterPanel to another card, passing a parameter
 * object that carries the device, or opens a device page in the browser. Which rows appear is
 * decided once, when the panel is built, from the device's reachability, a type pattern, cached
 * jars and firmware version.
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
import de.pelravan.starter.gui.panels.PanelStartApplet;
import de.pelravan.starter.gui.panels.params.DeviceCredentialsPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.gui.panels.params.DeviceLoginPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceSettingsPanelParameters;
import de.pelravan.starter.gui.panels.params.StartAppletPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;
import de.pelravan.starter.utils.PasswordUtils;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class LmV100 extends DevicePanelFactory {

	/**
	 * The network settings row is shown only for firmware that Version.isNewerThan ranks above
	 * this value.
	 */
	private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION = "1.2.3";
	
	
	/**
	 * When true, the EnOcean row is added for every reachable device regardless of its type.
	 */
	private static final boolean FORCE_SHOW_EO = false;

	
	@Override
	void initDevice(JPanel panel, Device dev, StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		panel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
			}
		}));
		// An unreachable device gets only its title, the details link and an error row; the early
		// return skips all start options.
		if(!dev.isReachable()) {
			panel.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
			return;
		}else {
			panel.add(new ContentRow(BtStarter.getString("device.start")));
			// Only reachable devices whose type matches this pattern get the EnOcean row, or every
			// reachable device when FORCE_SHOW_EO is set.
			if(FORCE_SHOW_EO || dev.isType("BT136\\d{5}20")) {
				String enocean = BtStarter.getString("device.enocean");
				panel.add(new ContentRow(enocean, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
					@Override
					public void mouseClicked(java.awt.event.MouseEvent e) {
						char[] decrypted = dev.decrypt(dev.getAdminPass());
						// Decrypts once only to test for a usable stored admin password, then
						// wipes the chars; a null or empty stored value, or a null or empty
						// decrypt result, counts as no password.
						boolean pwEncryptedEmpty = dev.getAdminPass() == null || dev.getAdminPass().isEmpty() || decrypted == null || decrypted.length == 0;
						PasswordUtils.clear(decrypted);
						if(pwEncryptedEmpty) {
							// With no stored password the user logs in first, and the callback
							// then opens the EnOcean editor applet with the entered username and
							// password.
							owner.showCard(PanelDeviceLogin.class, new DeviceLoginPanelParameters(dev, new Callback<Credentials, Void>() {
								@Override
								protected Void handle(Credentials credentials) {
									owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new CVMLoader(dev, credentials.getUsername(), credentials.getPassword()), "/enocean-editor.jsp", enocean));
									return null;
								};
							}, 2));
						}else {
							// Decrypts again for the loader; the finally wipes these chars once
							// showCard returns or throws.
							char[] adminChars = dev.decrypt(dev.getAdminPass());
							try {
								owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new CVMLoader(dev, "admin", adminChars), "/enocean-editor.jsp", enocean));
							} finally {
								PasswordUtils.clear(adminChars);
							}
						}
					}
				}));
			}
			panel.add(new ContentRow(BtStarter.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					tryStartBrowserForDevice(dev, "/config.jsp");
				}
			}));
		}
	}
	
	
	@Override
	void initDeviceDetails(JPanel panel, Device dev, StarterPanel owner) {
		panel.add(new ContentRow(dev.getName()));
		panel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if(dev.getNetmask() != null && !dev.getNetmask().isEmpty() && !"0.0.0.0".equals(dev.getNetmask())) {
			panel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}
		// Offered only while cached jars exist for the device; clicking clears them and returns to
		// the previous card.
		if(ProductLoader.hasCachedJars(dev)) {
			panel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					ProductLoader.clearCache(dev);
					owner.showPreviousCard();
				}
			}));
		}
		if(Version.isNewerThan(dev.getVersion(), HIDE_NETWORK_SETTINGS_MAX_VERSION)) {
			panel.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					owner.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
				};
			}));
		}
		if(dev.isType("BT136\\d{5}20")) {
			panel.add(new ContentRow(BtStarter.getString("details.set_credentials"), new MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// The admin-verify callback is adapted through Credentials::getPassword into
					// the Callback<Credentials, Boolean> that the credentials card expects.
					owner.showCard(PanelDeviceCredentials.class, new DeviceCredentialsPanelParameters(dev, Callback.map(CVMLoader.makeVerifyAdminCredentialsCallback(dev), Credentials::getPassword)));
				};
			}));
		}
	}


	/**
	 * Adds nothing to the panel and returns null in place of a ProductLoader for device tests.
	 */
	@Override
	ProductLoader initDeviceTests(JPanel panel, Device device, StarterPanel starterPanel) {
		return null;
	}
	
}
