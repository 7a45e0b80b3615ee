/*
 * Builds the Swing rows for another device family. The device card offers a details link and, if
 * the device is reachable, links that open the logic editor or configuration page in the browser.
 * The details card lists device properties, plus optional cache and network settings rows. Device
 * tests supply nothing. Card switches go through the owning StarterPanel with a parameter object
 * carrying the device.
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
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.gui.panels.params.DeviceSettingsPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class LomV100 extends DevicePanelFactory {

	/**
	 * The network settings row appears only for firmware that Version.isNewerThan ranks above this
	 * value.
	 */
	private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION = "0.0.0";

	private void browse(Device device, CVMLoader loader, String page) {
		String session;
		try {
			session = loader.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		tryStartBrowserForDevice(device, page, "BT-Auth-Session=" + session);
	}

	@Override
	void initDevice(JPanel panel, Device dev, StarterPanel owner) {
		// The title joins name and serial number, e.g. name "Hall" and serial "123" give "Hall
		// (123)".
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		
		panel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
			}
		}));
		// Unreachable devices get only the title, the details link and an error row; returning
		// early skips both browser links.
		if(!dev.isReachable()) {
			panel.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
			return;
		}else {
			panel.add(new ContentRow(BtStarter.getString("device.start")));
			panel.add(new ContentRow(BtStarter.getString("device.logic_editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// Both start options open a device page in the browser; no applet or login
					// card is involved.
					tryStartBrowserForDevice(dev, "/logic-editor/");
				}
			}));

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
	}


	/**
	 * No test rows are added, and null is returned in place of a ProductLoader.
	 */
	@Override
	ProductLoader initDeviceTests(JPanel panel, Device device, StarterPanel starterPanel) {
		return null;
	}
	
}
