/*
 * Builds the Swing rows that a starter panel shows for one kind of device. initDevice fills the
 * start panel with the device's name and serial number and a link to its details. If the device is
 * reachable, it adds links that open the logic editor and the configuration tool in a browser.
 * initDeviceDetails lists the device's properties and may add links to clear its cached jars and
 * to open its network settings. initDeviceTests adds no rows and returns null.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelDeviceSettings;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JPanel;

public class LOM_100 extends DevicePanelFactory {

	/**
	 * Lower bound for the firmware version: the network settings link is added only when
	 * Version.isNewerThan reports the device firmware newer than this value.
	 */
	private final static String HIDE_NETWORK_SETTINGS_MAX_VERSION = "0.0.0";
	

	private void browse(final Device dev, final CVMLoader cvmLoader, final String url) {
		String url2open;
		try {
			url2open = "http://" + dev.getHost() + ":" + dev.getPort() + url + "?BT-Auth-Session=" + cvmLoader.getSessionId();
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		try {
			startBrowser (url2open, dev);
		} catch (Exception exx) {
			// fall back to firefox if the default browser cannot be started
			String cmd2 = "/usr/bin/firefox";
			try {
				// The single-string form of exec splits the command on whitespace, so the URL is
				// passed as firefox's argument.
				Runtime.getRuntime().exec(cmd2 + " " + url2open);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The first browser failure is printed after the fallback runs, whether or not firefox
			// started.
			exx.printStackTrace();
		}
	}

	@Override
	void initDevice(final JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " ("+ dev.getSernr() + ")"));
		panel.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(final java.awt.event.MouseEvent evt) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			};
		}));
		// An unreachable device gets only its name and details rows, with no start links.
		if (!dev.isReachable()) {
			panel.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
			return;
		}
		panel.add(new ContentRow(BtStarter.res.getString("device.start")));
		panel.add(new ContentRow(BtStarter.res.getString("device.logic_editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(final java.awt.event.MouseEvent evt) {
				// Unlike browse, this URL carries no session parameter.
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/logic-editor/", dev);
			};
		}));
		panel.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(final java.awt.event.MouseEvent evt) {
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + CVMLoader.CONFIGTOOL, dev);
			};
		}));
	}


	
	@Override
	void initDeviceDetails(final JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName()));
		panel.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if (dev.getNetmask() != null && dev.getNetmask().length() > 0 && !"0.0.0.0".equals(dev.getNetmask())) {
			panel.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}
		if (ProductLoader.hasCachedJars(dev)) {
			panel.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {
				public void mouseClicked(final java.awt.event.MouseEvent evt) {
					ProductLoader.clearCache(dev);
					// After the cache is cleared, the owner goes back to the previous card.
					owner.showPreviousCard();
				};
			}));
		}
		if (Version.isNewerThan(dev.getVersion(), HIDE_NETWORK_SETTINGS_MAX_VERSION)) {
			panel.add(new ContentRow(BtStarter.res.getString("details.network_settings"), new MouseAdapter() {
				public void mouseClicked(final java.awt.event.MouseEvent evt) {
					owner.showCard(PanelDeviceSettings.PANEL_KEY, dev);
				};
			}));
		}
	}

	@Override
	ProductLoader initDeviceTests(final JPanel panel, final Device dev, final StarterPanel owner) {
		// This device kind adds no test rows and returns no product loader.
		return null;
	}

}
