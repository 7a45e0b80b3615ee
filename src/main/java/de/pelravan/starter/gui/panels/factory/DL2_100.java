/*
 * Builds the Swing rows for a device kind whose device card offers only details and a
 * configuration-tool link, plus a details card showing serial number, firmware, host and, when
 * meaningful, netmask. initDevice and initDeviceDetails fill the panel the caller passes in, and
 * each click handler hands the Device to owner.showCard or startBrowser.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceCredentials;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class DL2_100 extends DevicePanelFactory {
	
	@Override
	void initDevice(final JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		panel.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			}
		}));
		// An unreachable device shows only its name, the details link and a notice, with no start
		// rows.
		if (!dev.isReachable()) {
			panel.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
			return;
		}
		panel.add(new ContentRow(BtStarter.res.getString("device.start")));

		// The configuration tool URL is built from the device host, port and CVMLoader.CONFIGTOOL.
		panel.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				startBrowser("http://"+dev.getHost()+":"+dev.getPort()+CVMLoader.CONFIGTOOL, dev);
			}}));
	}

	@Override
	ProductLoader initDeviceTests(final JPanel panel, final Device device, final StarterPanel owner) {
		return null;
	}

	@Override
	void initDeviceDetails(final JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName()));
		panel.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		
		if (dev.getNetmask() != null && dev.getNetmask().length() > 0 && !"0.0.0.0".equals(dev.getNetmask()))
			panel.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		// Shown only when cached jars exist; clearing them returns to the previous card.
		if (ProductLoader.hasCachedJars(dev))
			panel.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					ProductLoader.clearCache(dev);
					owner.showPreviousCard();
				}
			}));
		// Opens the credentials card for this device.
		panel.add(new ContentRow(BtStarter.res.getString("details.set_credentials"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceCredentials.PANEL_KEY, dev);
			}}));

	}
	
}
