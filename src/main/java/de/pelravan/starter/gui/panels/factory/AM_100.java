/*
 * Fills the Swing boxes handed in by DevicePanelFactory with ContentRow and PropertyRow entries,
 * in display order, for one device. initDevice builds the summary card. Its rows switch the owning
 * StarterPanel to the details card or, for a reachable device, open the configuration page in a
 * browser. initDeviceDetails builds that details card, whose clickable rows clear cached jars,
 * open network settings or open the credentials card. No test panel is built.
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
import de.pelravan.starter.gui.panels.PanelDeviceSettings;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class AM_100 extends DevicePanelFactory {

  /**
   * The network settings row is added only when Version.isNewerThan reports the device firmware as
   * newer than this version.
   */
  private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION = "1.3.9";

	@Override
	void initDeviceDetails(JPanel box, final Device dev, final StarterPanel owner) {
		box.add(new ContentRow(dev.getName()));
		box.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		box.add(new PropertyRow(BtStarter.res.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		box.add(new PropertyRow(BtStarter.res.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if (dev.getNetmask() != null && dev.getNetmask().length() > 0 && !"0.0.0.0".equals(dev.getNetmask())) {
			box.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}
		// This row is offered only while ProductLoader reports cached jars for the device; after
		// clearing them, the click goes back to the previous card.
		if (ProductLoader.hasCachedJars(dev)) {
			box.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					ProductLoader.clearCache(dev);

					owner.showPreviousCard();
				}
			}));
		}
		if (Version.isNewerThan(dev.getVersion(), HIDE_NETWORK_SETTINGS_MAX_VERSION)) {
      box.add(new ContentRow(BtStarter.res.getString("details.network_settings"), new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          owner.showCard(PanelDeviceSettings.PANEL_KEY, dev);
        }
      }));
    }

		box.add(new ContentRow(BtStarter.res.getString("details.set_credentials"), new MouseAdapter() {
		  @Override
		  public void mouseClicked(MouseEvent e) {
		    // The credentials card gets the device together with the callback built by
		    // CVMLoader.makeVerifyCredentialsCallback.
		    owner.showCard(PanelDeviceCredentials.PANEL_KEY, dev, CVMLoader.makeVerifyCredentialsCallback(dev));
		  }
		}));
	}

	@Override
	void initDevice(final JPanel box, final Device dev, final StarterPanel owner) {
		box.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));

		box.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			}
		}));

		// Unreachable devices get a single notice row in place of the start links.
		if (dev.isReachable()) {

			box.add(new ContentRow(BtStarter.res.getString("device.start")));
			box.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A plain http URL from host, port and the CVMLoader.CONFIGTOOL path, with no
					// session parameter.
					startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + CVMLoader.CONFIGTOOL, dev);
				}
			}));

		} else {

			box.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
		}
	}

	/**
	 * Returns null, so no ProductLoader is supplied for device tests.
	 */
	@Override
	ProductLoader initDeviceTests(JPanel box, final Device device, final StarterPanel owner) {
		return null;
	}
}
