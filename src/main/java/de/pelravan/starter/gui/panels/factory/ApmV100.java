/*
 * Builds the Swing rows for one APM-V100 device. initDevice always adds a header and a details
 * link. For a reachable device it also adds an EnOcean link for matching device types, the
 * configuration page and, from a minimum firmware version on, the gateway manager page. The
 * EnOcean link either uses the stored admin password or first sends the user through the login
 * card. It then builds a CVMLoader and opens the applet editor for version strings containing
 * @1.2, or otherwise the browser through browse. initDeviceDetails fills the details card with
 * property rows and with cache, network and credentials actions.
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

/**
 * panel factory class for the APM-V100 device model
 */
public class ApmV100 extends DevicePanelFactory {
  /**
   * whether the EnOcean button should always be shown
   */
  private static final boolean FORCE_SHOW_EO = false;

  // network settings are only offered for firmware versions newer than this one
  private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION = "1.4.1";

  /**
   * Firmware at or above this version gets the gateway manager link; for example, 1.7.0 shows it
   * and 1.6.9 does not.
   */
  private static final String SHOW_REMOTE_ACCESS_MIN_VERSION = "1.7.0";

  /**
   * This overload never blocks device login on failure. The panel it passes is null, and it is
   * never touched because the flag is false.
   */
  private void browse(Device device, CVMLoader cvmLoader) {
    browse(device, cvmLoader, null, false);
  }

  /**
   * Opens the device's /enocean page in the browser, sending the loader's session id as the
   * BT-Auth-Session cookie. If fetching the session id throws, the trace is printed and no browser
   * is opened. When blockLoginOnFail is set, the panel's device login is also blocked, so sp must
   * then be non-null.
   */
  private void browse(Device device, CVMLoader cvmLoader, StarterPanel sp,
      boolean blockLoginOnFail) {
    String token;
    try {
      token = cvmLoader.getSessionId();
    } catch (Exception ex) {
      ex.printStackTrace();
      if (blockLoginOnFail)
        sp.blockDeviceLogin();
      return;
    }
    String cookies = "BT-Auth-Session=" + token;
    tryStartBrowserForDevice(device, "/enocean", cookies);
  }

  @Override
  void initDevice(final JPanel panel, final Device dev, final de.pelravan.starter.StarterPanel owner) {
    panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));

    panel.add(new ContentRow(BtStarter.getString("device.details"),
        1, Branding.COLORS.get("FG2"), new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
          }
        }));

    if (dev.isReachable()) {
      panel.add(new ContentRow(BtStarter.getString("device.start")));

      // The EnOcean row is shown when the constant forces it or the device type matches this
      // pattern. The same pattern also gates the credentials link on the details card.
      if (FORCE_SHOW_EO || dev.isType("BT1(3|5)4\\d{5}(1|2|4)0")) {
        final String title = BtStarter.getString("device.enocean");
        panel.add(new ContentRow(title, 1, Branding.COLORS.get("FG2"),
            new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                // The stored admin password is decrypted only to test whether it is usable, and it
                // is cleared at once. A null or empty stored value, or a null or empty decrypted
                // result, sends the user to the login card.
                final char[] adminPw = dev.decrypt(dev.getAdminPass());
                final boolean promptLogin = dev.getAdminPass() == null || dev.getAdminPass()
                    .isEmpty() || adminPw == null || adminPw.length == 0;
                PasswordUtils.clear(adminPw);
                if (promptLogin)
                  owner.showCard(PanelDeviceLogin.class, new DeviceLoginPanelParameters(dev,
                      new Callback<Credentials, Void>() {
                        @Override
                        protected Void handle(Credentials enteredCredentials) {
                          // Credentials without a password are rejected with a console message
                          // only, and no card is changed.
                          if (enteredCredentials != null && enteredCredentials.getPassword() != null) {
                            // The loader built from the entered user and password drives either
                            // the applet card or the browser. Only the browser path blocks device
                            // login when the session cannot be obtained.
                            CVMLoader cvmLoader = new CVMLoader(dev, enteredCredentials.getUsername(),
                                enteredCredentials.getPassword());
                            // firmware 1.2 uses the applet editor, newer firmware the web editor
                            if (dev.getVersion() != null && dev.getVersion().contains("@1.2"))
                              owner.showCard(PanelStartApplet.class,
                                  new StartAppletPanelParameters(dev, cvmLoader,
                                      "/enocean-editor.jsp", title));
                            else
                              browse(dev, cvmLoader, owner, true);
                          } else {
                            System.err.println("wrong login format");
                          }
                          return null;
                        }
                      }, Integer.valueOf(2)));
                else {
                  // The password is decrypted again for the loader under the fixed user name
                  // admin. It is cleared in finally, even if building the loader or opening the
                  // editor throws.
                  final char[] pw = dev.decrypt(dev.getAdminPass());
                  try {
                    CVMLoader cvmLoader = new CVMLoader(dev, "admin", pw);
                    // firmware 1.2 uses the applet editor, newer firmware the web editor
                    if (dev.getVersion() != null && dev.getVersion().contains("@1.2"))
                      owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev,
                          cvmLoader, "/enocean-editor.jsp", title));
                    else
                      browse(dev, cvmLoader);
                  } finally {
                    PasswordUtils.clear(pw);
                  }
                }
              }
            }));
      }

      panel.add(new ContentRow(BtStarter.getString("device.configuration"),
          1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              tryStartBrowserForDevice(dev, "/config.jsp");
            }
          }));

      // This check sits inside the reachable branch, so an unreachable device never shows the
      // gateway manager link, whatever its firmware.
      if (Version.isNewerOrEqual(dev.getVersion(), SHOW_REMOTE_ACCESS_MIN_VERSION)) {
        panel.add(new ContentRow(BtStarter.getString("device.hooc_gateway_manager"),
            1,
            Branding.COLORS.get("FG2"),
            new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                tryStartBrowserForDevice(dev, "/hooc-gateway-manager/");
              }
            }));
      }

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

    if (ProductLoader.hasCachedJars(dev)) {
      panel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          ProductLoader.clearCache(dev);
          owner.showPreviousCard();
        }
      }));
    }

    // With the limit at 1.4.1, firmware 1.4.1 gets no network settings link, while 1.4.2 does.
    if (Version.isNewerThan(dev.getVersion(), HIDE_NETWORK_SETTINGS_MAX_VERSION)) {
      panel.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          owner.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
        }
      }));
    }

    // Unlike the AM and CVM factories, the credentials link here depends on the same type pattern
    // as the EnOcean row.
    if (dev.isType("BT1(3|5)4\\d{5}(1|2|4)0")) {
      panel.add(
          new ContentRow(BtStarter.getString("details.set_credentials"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              // The admin verification callback is mapped through Credentials::getPassword, so
              // only the password of the entered credentials is checked.
              owner.showCard(PanelDeviceCredentials.class,
                  new DeviceCredentialsPanelParameters(dev,
                      Callback.map(CVMLoader.makeVerifyAdminCredentialsCallback(dev),
                          Credentials::getPassword)));
            }
          }));
    }
  }

  @Override
  ProductLoader initDeviceTests(JPanel panel, Device device,
      de.pelravan.starter.StarterPanel starterPanel) {
    return null;
  }
}
