/*
 * Builds the Swing rows for one device kind: the device card (name, details link, an optional row
 * that opens a session for devices matching a type pattern, and a configuration-tool link) and the
 * details card. initDevice and initDeviceDetails fill a panel the caller passes in. Each click
 * handler hands the Device to owner.showCard or to startBrowser, so navigation happens only on
 * user action. Labels come from BtStarter resources, and link rows use the FG2 colour from
 * Branding.COLORS.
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
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class APM_100 extends DevicePanelFactory {
	
	/**
	 * When true, the device.enocean row is added for every device, not only for those matching the
	 * BT134 pattern.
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
		// An unreachable device gets only its name, the details link and a notice; returning here
		// skips every row that needs a connection.
		if(!dev.isReachable()) {
			panel.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
			return;
		}
		panel.add(new ContentRow(BtStarter.res.getString("device.start")));
		// The pattern asks for BT134, then five digits, then 1 or 2, then 0, as in BT1341234510.
		if(dev.isType("BT134\\d{5}(1|2)0") || FORCE_SHOW_EO) {
			panel.add(new ContentRow(BtStarter.getString("device.enocean"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// With no usable stored admin password (null, empty, or decrypting to empty),
					// the login card is shown, and its callback receives the entered user as
					// result[0] and the password as result[1].
					if(dev.getAdminPass() == null || dev.getAdminPass().length() == 0 ||
							dev.decrypt(dev.getAdminPass()).length() == 0) {
						owner.showCard(PanelDeviceLogin.PANEL_KEY, dev, new Callback<String[]>() {
							@Override
							protected void handle(String[] result) {
								// With fewer than two values no loader can be built, so only an
								// error line is printed and nothing is opened.
								if(result.length < 2)
									System.err.println("wrong login format");
								else {
									CVMLoader loader = new CVMLoader(dev, result[0], result[1]);
									// A version string containing @1.2 goes through the applet
									// card in ENOCEAN mode; any other version is opened in a
									// browser with a session id.
									if(dev.getVersion() != null && dev.getVersion().contains("@1.2")) {
										owner.showCard(PanelStartApplet.PANEL_KEY, dev, loader, CVMLoader.ENOCEAN);
									} else {
										browse(dev, loader);
									}
								}
							}}, 2);
					} else {
						// A stored password is paired with the fixed user admin, so the login card
						// is skipped.
						CVMLoader loader = new CVMLoader(dev, "admin", dev.decrypt(dev.getAdminPass()));
						if(dev.getVersion() != null && dev.getVersion().contains("@1.2")) {
							owner.showCard(PanelStartApplet.PANEL_KEY, dev, loader, CVMLoader.ENOCEAN);
						} else {
							browse(dev, loader);
						}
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
	 * Builds the web URL by appending the loader's session id and then opens it. If getting the
	 * session throws, an error dialog titled with the device name is shown and nothing is opened.
	 */
	private void browse(Device dev, CVMLoader loader) {
		String url = null;
		try {
			url = "http://" + dev.getHost() + ":" + dev.getPort() + CVMLoader.ENOCEAN_WEB + "?BT-Auth-Session=";
			url += loader.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(), dev.getName(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			startBrowser(url, dev);
		} catch (Exception e) {
			// If startBrowser throws, Firefox at a fixed path is launched with the URL instead,
			// and both stack traces are printed.
			try {
				Runtime.getRuntime().exec("/usr/bin/firefox " + url);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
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
		// The netmask row appears only for a non-empty value other than 0.0.0.0.
		if(dev.getNetmask() != null && dev.getNetmask().length() > 0 && !"0.0.0.0".equals(dev.getNetmask()))
			panel.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		// Offered only while cached jars exist; after clearing them the view returns to the
		// previous card.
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
