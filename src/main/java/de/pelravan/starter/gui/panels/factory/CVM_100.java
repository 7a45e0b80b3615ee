/*
 * Builds the Swing rows for a device kind that offers a visualisation link, an editor started
 * through the applet card, an EnOcean-style row for matching types, and a configuration-tool link,
 * plus a details card. initDevice and initDeviceDetails fill a caller's panel. Click handlers pass
 * the Device to owner.showCard or startBrowser, and editor and device.enocean rows first need
 * credentials, taken from the stored admin password or from the login card.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceCredentials;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelDeviceLogin;
import de.pelravan.starter.gui.panels.PanelStartApplet;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class CVM_100 extends DevicePanelFactory {
	
	/**
	 * When true, the device.enocean row is shown for every device, not only for types matching
	 * BT133.
	 */
	private static final boolean FORCE_SHOW_EO = false;
	
	@Override
	void initDevice(final JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName()+" ("+dev.getSernr()+")"));
		panel.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			}}));
		// Unreachable devices stop here, after the name, the details link and the notice, because
		// the rows below all need a connection.
		if(!dev.isReachable()) {
			panel.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
			return;
		}
		panel.add(new ContentRow(BtStarter.res.getString("device.start")));

		// The visualisation opens directly in a browser, with no credentials.
		panel.add(new ContentRow(BtStarter.res.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				startBrowser("http://"+dev.getHost()+":"+dev.getPort()+CVMLoader.VISUALISATION, dev);
			}}));
		panel.add(new ContentRow(BtStarter.res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A null, empty, or empty-after-decrypt stored password sends the user to the
				// login card; its callback builds the loader from the entered user and password.
				if(dev.getAdminPass() == null || dev.getAdminPass().length() == 0 ||
						dev.decrypt(dev.getAdminPass()).length() == 0) {
					owner.showCard(PanelDeviceLogin.PANEL_KEY, dev, new Callback<String[]>() {
						@Override
						protected void handle(String[] result) {
							owner.showCard(PanelStartApplet.PANEL_KEY, dev, new CVMLoader(dev, result[0], result[1]), CVMLoader.EDITOR);
						}}, 2);
				} else {
					// A stored password is used with the fixed user admin, and the editor starts
					// without a login step.
					owner.showCard(PanelStartApplet.PANEL_KEY, dev, new CVMLoader(dev, "admin", dev.decrypt(dev.getAdminPass())), CVMLoader.EDITOR);
				}
			}}));
		// The pattern asks for BT133, five digits, then 1 or 2, then 0, as in BT1331234510.
		if(dev.isType("BT133\\d{5}(1|2)0") || FORCE_SHOW_EO) {
			panel.add(new ContentRow(BtStarter.getString("device.enocean"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if(dev.getAdminPass() == null || dev.getAdminPass().length() == 0 ||
							dev.decrypt(dev.getAdminPass()).length() == 0) {
						owner.showCard(PanelDeviceLogin.PANEL_KEY, dev, new Callback<String[]>() {
							@Override
							protected void handle(String[] result) {
								// Unlike the editor, this row opens the applet card in ENOCEAN
								// mode.
								owner.showCard(PanelStartApplet.PANEL_KEY, dev, new CVMLoader(dev, result[0], result[1]), CVMLoader.ENOCEAN);
							}}, 2);
					} else {
						owner.showCard(PanelStartApplet.PANEL_KEY, dev,new CVMLoader(dev, "admin", dev.decrypt(dev.getAdminPass())), CVMLoader.ENOCEAN);
					}
				}}));
		}
		panel.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				startBrowser("http://"+dev.getHost()+":"+dev.getPort()+CVMLoader.CONFIGTOOL, dev);
			}}));
	}

	/**
	 * No test rows are built for this device kind; callers receive null.
	 */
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
		// The netmask is listed only when it is set, non-empty and not 0.0.0.0.
		if(dev.getNetmask() != null && dev.getNetmask().length() > 0 && !"0.0.0.0".equals(dev.getNetmask()))
			panel.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		// The clear-cache row exists only while cached jars exist; clicking clears them and goes
		// back to the previous card.
		if(ProductLoader.hasCachedJars(dev))
			panel.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					ProductLoader.clearCache(dev);
					owner.showPreviousCard();
				}}));
		panel.add(new ContentRow(BtStarter.res.getString("details.set_credentials"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceCredentials.PANEL_KEY, dev);
			}}));
	}
	
}
