/*
 * Builds the Swing rows for one link-module device in panels handed in by the DevicePanelFactory
 * base. initDevice adds a title row and a details link, then either an "unable to connect" row or
 * the start actions: the EnOcean applet for EnOcean serials and the browser configurator. Clicking
 * a row switches cards on the owning StarterPanel and passes the Device along, so every action
 * reads the same shared model object. initDeviceDetails lists the stored properties with cache and
 * credential actions, while initDeviceTests adds nothing.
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
import de.evbelor.utils.BrowserLauncher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LM_100 extends DevicePanelFactory {

	/**
	 * Setting this to true shows the EnOcean row for every reachable device, whatever its serial.
	 */
	private static final boolean FORCE_SHOW_EO = false;

	@Override
	void initDevice(JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		// The details link is added before the reachability check, so it stays available for
		// devices that cannot be reached.
		panel.add(new ContentRow(
				BtStarter.res.getString("device.details"), 1,
				Branding.COLORS.get("FG2"), new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
					}
				}));

		// Only Availability.YES counts as reachable, so both UNKNOWN and NO stop here with the
		// error row and no start actions.
		if (!dev.isReachable()) {
			panel.add(new ContentRow(BtStarter.res
					.getString("device.unable_to_connect")));
			return;
		}
		panel.add(new ContentRow(BtStarter.res.getString("device.start")));

		// TYPE_LINK_MODULE_EO matches only BT136 serials, so a BT106 link module gets the
		// configurator row but no EnOcean row.
		if (dev.isType(Device.TYPE_LINK_MODULE_EO) || FORCE_SHOW_EO) {
			/* EnOcean Applet Start */
			panel.add(new ContentRow(
					BtStarter.getString("device.enocean"), 1,
					Branding.COLORS.get("FG2"), new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							// The stored admin password is hex ciphertext, so an entry that
							// decrypts to no characters is treated like a missing one and sends
							// the user to the login card.
							if (dev.getAdminPass() == null
									|| dev.getAdminPass().length() == 0
									|| dev.decrypt(dev.getAdminPass()).length() == 0) {
								owner.showCard(PanelDeviceLogin.PANEL_KEY, dev,
										new Callback<String[]>() {
											// The login card hands back the entered user as
											// result[0] and the password as result[1], which go
											// straight into the CVMLoader for the EnOcean applet.
											@Override
											protected void handle(
													String[] result) {
												owner.showCard(
														PanelStartApplet.PANEL_KEY,
														dev, new CVMLoader(dev,
																result[0],
																result[1]),
														CVMLoader.ENOCEAN);
											}
										}, 2);
							} else {
								// With a stored password the applet starts at once, logging in as
								// user admin with the decrypted password.
								owner.showCard(PanelStartApplet.PANEL_KEY, dev,
										new CVMLoader(dev, "admin",
												dev.decrypt(dev.getAdminPass())),
										CVMLoader.ENOCEAN);
							}
						}
					}));
		}

		/* Configurator Start */
		panel.add(new ContentRow(BtStarter.res.getString("device.configuration"),
				1, Branding.COLORS.get("FG2"),
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						try {
							// The URL is plain HTTP on the device's stored port, the same value
							// getHttpPort returns, with CVMLoader.CONFIGTOOL as the path.
							BrowserLauncher.openURL("http://" + dev.getHost()
									+ ":" + dev.getPort() + CVMLoader.CONFIGTOOL);
						} catch (IOException e1) {
							// A failed browser launch is printed and shown in an error dialog
							// titled like the row, centred on the clicked component.
							e1.printStackTrace();
							JOptionPane.showMessageDialog(e.getComponent(),
									e1.getLocalizedMessage(),
									BtStarter.res.getString("device.configuration"),
									JOptionPane.ERROR_MESSAGE);
						}
					}
				}));

	}

	@Override
	ProductLoader initDeviceTests(JPanel panel, Device device,
			StarterPanel owner) {
		// Adds no rows and returns no loader, so this device type offers no test run.
		return null;
	}

	@Override
	void initDeviceDetails(JPanel panel, final Device dev,
			final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName()));
		panel.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev
				.getSernr(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res
				.getString("details.firmware"), dev.getVersion(),
				1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.host"),
				dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if (dev.getNetmask() != null && dev.getNetmask().length() > 0
				&& !"0.0.0.0".equals(dev.getNetmask())) {
			panel.add(new PropertyRow(BtStarter.res
					.getString("details.netmask"), dev.getNetmask(),
					1, Branding.COLORS.get("FG2")));
		}

		// The clear-cache row appears only while ProductLoader holds cached jars for this device;
		// after clearing, showPreviousCard leaves this card, which would otherwise still show the
		// row.
		if (ProductLoader.hasCachedJars(dev)) {
			panel.add(new ContentRow(
					BtStarter.res.getString("details.clear_cache"),
					new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							ProductLoader.clearCache(dev);
							owner.showPreviousCard();
						};
					}));
		}
		panel.add(new ContentRow(BtStarter.res.getString("details.set_credentials"),
				new MouseAdapter() {
					public void mouseClicked(
							java.awt.event.MouseEvent evt) {
						owner.showCard(PanelDeviceCredentials.PANEL_KEY, dev);
					}}));

	}

}
