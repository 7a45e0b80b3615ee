/*
 * Builds the Swing rows for one AM-V100 device. initDevice fills the device card with a header, a
 * details link and, for a reachable device, a link that opens its configuration page in the
 * browser. initDeviceDetails fills the details card with property rows and action links. Every
 * link is a ContentRow with a mouse listener that either asks the owning StarterPanel to switch
 * cards or calls tryStartBrowserForDevice, so all navigation goes through the owner passed in.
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
import de.pelravan.starter.gui.panels.params.DeviceCredentialsPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.gui.panels.params.DeviceSettingsPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * panel factory class for the AM-V100 device model
 */
public class AmV100 extends DevicePanelFactory {

  // network settings are only offered for firmware versions newer than this one
  private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION = "1.3.9";

  @Override
  void initDevice(final JPanel panel, final Device dev, final de.pelravan.starter.StarterPanel owner) {
    // The header and the details link are added whatever the reachability, so the details card
    // stays open to a device that cannot be contacted.
    panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
    panel.add(new ContentRow(BtStarter.getString("device.details"),
        1, Branding.COLORS.get("FG2"), new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
          }
        }));

    // Only a reachable device gets the start section; otherwise a single notice that it cannot
    // connect takes its place.
    if (dev.isReachable()) {
      panel.add(new ContentRow(BtStarter.getString("device.start")));

      panel.add(new ContentRow(BtStarter.getString("device.configuration"),
          1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              tryStartBrowserForDevice(dev, "/config.jsp");
            }
          }));
    } else {
      panel.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
    }
  }

  @Override
  void initDeviceDetails(final JPanel panel, final Device dev,
      final de.pelravan.starter.StarterPanel owner) {
    panel.add(new ContentRow(dev.getName()));
    panel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(),
        1, Branding.COLORS.get("FG2")));
    panel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(),
        1, Branding.COLORS.get("FG2")));
    panel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1,
        Branding.COLORS.get("FG2")));
    // a netmask of 0.0.0.0 is not valid and is not displayed
    if (dev.getNetmask() != null && !dev.getNetmask().isEmpty()
        && !"0.0.0.0".equals(dev.getNetmask())) {
      panel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(),
          1, Branding.COLORS.get("FG2")));
    }

    // The cache link appears only while ProductLoader reports cached jars for this device. After
    // clearing, the owner returns to the previous card rather than staying on this one.
    if (ProductLoader.hasCachedJars(dev)) {
      panel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          ProductLoader.clearCache(dev);
          owner.showPreviousCard();
        }
      }));
    }

    // With the limit at 1.3.9, a device that reports 1.3.9 itself gets no network settings link,
    // while one that reports 1.4.0 does.
    if (Version.isNewerThan(dev.getVersion(), HIDE_NETWORK_SETTINGS_MAX_VERSION)) {
      panel.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          owner.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
        }
      }));
    }

    panel.add(new ContentRow(BtStarter.getString("details.set_credentials"), new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // The credentials card receives the admin verification callback mapped through
        // Credentials::getPassword, so only the password of the entered credentials feeds the
        // check.
        owner.showCard(PanelDeviceCredentials.class, new DeviceCredentialsPanelParameters(dev,
            Callback.map(CVMLoader.makeVerifyAdminCredentialsCallback(dev),
                Credentials::getPassword)));
      }
    }));
  }

  @Override
  ProductLoader initDeviceTests(JPanel panel, Device device,
      de.pelravan.starter.StarterPanel starterPanel) {
    return null;
  }

}
