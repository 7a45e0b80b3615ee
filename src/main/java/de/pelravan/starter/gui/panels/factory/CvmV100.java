/*
 * Builds the Swing rows for one CVM-V100 device. initDevice starts with an OpenJDK warning for
 * older firmware, then adds the header and the details link. For a reachable device it also adds
 * links for the CubeVision page, the editor, an EnOcean editor on matching types, the
 * configuration page and, from a minimum firmware version on, the gateway manager. The editor and
 * EnOcean links first try the stored admin password through adminPasswordEmpty and
 * adminLoginSucceeds, and fall back to the login card. Both end on the applet card with a
 * CVMLoader. initDeviceDetails fills the details card with property rows and with cache, network
 * and credentials actions.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentPanel;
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

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * panel factory class for the CVM-V100 device model
 */
public class CvmV100 extends DevicePanelFactory {

  /**
   * whether the EnOcean button should always be shown
   */
  private static final boolean FORCE_SHOW_EO = false;

  /**
   * network settings are only offered for firmware versions newer than this one
   */
  private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION = "1.3.5";

  /**
   * CVMs with firmware versions >= 1.5.0 offer the hooc gateway manager
   */
  private static final String SHOW_REMOTE_ACCESS_MIN_VERSION = "1.5.0";

  /**
   * CVMs with firmware versions older than 1.5.4 get an OpenJDK warning
   */
  private static final String MIN_CVM_FW_OPENJDK_COMPATIBLE = "1.5.4";

  /**
   * CVMs with firmware versions older than 1.1.0 get the cvm100 variant of the OpenJDK warning
   */
  private static final String MIN_CVM_FW_RPI2_UPDATES = "1.1.0";

  @Override
  void initDevice(final JPanel panel, final Device dev, final de.pelravan.starter.StarterPanel owner) {
    // The warning goes in before the header, so it is the first row on the card; for example,
    // firmware 1.5.3 shows it and 1.5.4 does not.
    if (Version.isOlderThan(dev.getVersion(), MIN_CVM_FW_OPENJDK_COMPATIBLE)) {
      addOpenJdkWarningRow(panel, dev, owner);
    }

    panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));

    panel.add(new ContentRow(BtStarter.getString("device.details"), 1,
        Branding.COLORS.get("FG2"), new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
          }
        }));

    if (dev.isReachable()) {
      panel.add(new ContentRow(BtStarter.getString("device.start")));

      // The CubeVision page opens straight in the browser, with no login step.
      panel.add(new ContentRow(BtStarter.getString("device.cubevision"), 1,
          Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              tryStartBrowserForDevice(dev, "/cubevision/index.html");
            }
          }));

      String title = BtStarter.getString("device.editor");
      panel.add(
          new ContentRow(title, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              // The || stops before any login attempt when the stored password is empty, so the
              // verification in adminLoginSucceeds only runs for a usable stored password. An
              // empty password or a failed check both lead to the login card.
              if (adminPasswordEmpty(dev) || !adminLoginSucceeds(dev)) {
                owner.showCard(PanelDeviceLogin.class,
                    new DeviceLoginPanelParameters(dev, new Callback<Credentials, Void>() {
                      @Override
                      protected Void handle(Credentials credentials) {
                        String user = credentials.getUsername();
                        char[] pass = credentials.getPassword();
                        // A failed check shows a dialog and leaves the login card in place, so the
                        // user can try again. On success, the login card is removed before the
                        // applet card is shown.
                        if (!loginSucceeds(dev, user, pass))
                          BtStarter.getInstance()
                              .showDialog(PanelDeviceCredentials.DLG_TITLE,
                                  BtStarter.getString("credentials.failed"));
                        else {
                          owner.removeCard(PanelDeviceLogin.class);
                          owner.showCard(PanelStartApplet.class,
                              new StartAppletPanelParameters(dev, new CVMLoader(dev, user, pass),
                                  "/cvm/editor.jsp", title));
                        }
                        return null;
                      }
                    }, Integer.valueOf(2)));
              } else {
                // The stored password has just passed verification. It is decrypted once more for
                // the loader and cleared in finally, whatever showCard does.
                final char[] pw = dev.decrypt(dev.getAdminPass());
                try {
                  CVMLoader cvmLoader = new CVMLoader(dev, "admin", pw);
                  owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev,
                      cvmLoader, "/cvm/editor.jsp", title));
                } finally {
                  PasswordUtils.clear(pw);
                }
              }
            }
          }));
      // This EnOcean type pattern is narrower than the one the APM factory uses; forcing the
      // constant shows the row for every reachable CVM.
      if (FORCE_SHOW_EO || dev.isType("BT133\\d{5}(1|2)0")) {
        final String title2 = BtStarter.getString("device.enocean");
        panel.add(
            new ContentRow(title2, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                if (adminPasswordEmpty(dev) || !adminLoginSucceeds(dev)) {
                  owner.showCard(PanelDeviceLogin.class,
                      new DeviceLoginPanelParameters(dev, new Callback<Credentials, Void>() {
                        @Override
                        protected Void handle(Credentials credentials) {
                          // Unlike the editor row, the entered credentials go into the loader
                          // without a prior login check and without a null test.
                          CVMLoader cvmLoader = new CVMLoader(dev, credentials.getUsername(),
                              credentials.getPassword());
                          owner.showCard(PanelStartApplet.class,
                              new StartAppletPanelParameters(dev, cvmLoader, "/enocean-editor.jsp",
                                  title2));
                          return null;
                        }
                      }, Integer.valueOf(2)));
                } else {
                  final char[] pw = dev.decrypt(dev.getAdminPass());
                  try {
                    owner.showCard(PanelStartApplet.class,
                        new StartAppletPanelParameters(dev,
                            new CVMLoader(dev, "admin", pw), "/enocean-editor.jsp", title2));
                  } finally {
                    PasswordUtils.clear(pw);
                  }
                }
              }
            }));
      }
      panel.add(new ContentRow(BtStarter.getString("device.configuration"), 1,
          Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              tryStartBrowserForDevice(dev, "/config.jsp");
            }
          }));

      // Firmware 1.5.0 and later gets the gateway manager link, so 1.4.9 does not show it.
      if (Version.isNewerOrEqual(dev.getVersion(), SHOW_REMOTE_ACCESS_MIN_VERSION)) {
        panel.add(new ContentRow(BtStarter.getString("device.hooc_gateway_manager"), 1,
            Branding.COLORS.get("FG2"), new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                tryStartBrowserForDevice(dev, "/hooc-gateway-manager/");
              }
            }));
      }
    } else
      panel.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
  }

  @Override
  void initDeviceDetails(final JPanel panel, final Device dev,
      final de.pelravan.starter.StarterPanel owner) {
    panel.add(new ContentRow(dev.getName()));
    panel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1,
        Branding.COLORS.get("FG2")));
    panel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(),
        1, Branding.COLORS.get("FG2")));
    panel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1,
        Branding.COLORS.get("FG2")));
    if (dev.getNetmask() != null && !dev.getNetmask().isEmpty()
        && !"0.0.0.0".equals(dev.getNetmask()))
      panel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(),
          1, Branding.COLORS.get("FG2")));

    // After the cached jars are cleared, the owner returns to the previous card.
    if (ProductLoader.hasCachedJars(dev))
      panel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          ProductLoader.clearCache(dev);
          owner.showPreviousCard();
        }
      }));

    // With the limit at 1.3.5, firmware 1.3.5 gets no network settings link, while 1.3.6 does.
    if (Version.isNewerThan(dev.getVersion(), HIDE_NETWORK_SETTINGS_MAX_VERSION))
      panel.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          owner.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
        }
      }));

    panel.add(new ContentRow(BtStarter.getString("details.set_credentials"), new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        owner.showCard(PanelDeviceCredentials.class, new DeviceCredentialsPanelParameters(dev,
            Callback.map(CVMLoader.makeVerifyAdminCredentialsCallback(dev),
                Credentials::getPassword)));
      }
    }));
  }

  /**
   * Adds an OpenJDK warning to the device panel.
   * The text depends on the device firmware version.
   */
  protected void addOpenJdkWarningRow(JPanel panel, Device device, StarterPanel owner) {
    // The cvm110 text is the default. Only firmware older than 1.1.0 switches to the cvm100 text,
    // so 1.0.9 gets cvm100 and 1.3.0 gets cvm110.
    String warning = BtStarter.getString("device.openjdk_warning_cvm110");
    if (Version.isOlderThan(device.getVersion(), MIN_CVM_FW_RPI2_UPDATES))
      warning = BtStarter.getString("device.openjdk_warning_cvm100");
    // The panel is built with a white and an orange colour, which sets it apart from the regular
    // FG2 rows.
    ContentPanel warningPanel = new ContentPanel(warning, 1,
        new Color(0xFF, 0xFF, 0xFF),
        new Color(0xF0, 0x7D, 0x00));
    panel.add(warningPanel);
  }

  /**
   * Decrypts the stored admin password, verifies it under the user admin and clears the buffer in
   * finally, whether the check returns or throws. Each call is logged to standard output.
   */
  private boolean adminLoginSucceeds(Device device) {
    System.out.println("Verifying admin credentials for device " + device.getName());
    final char[] pw = device.decrypt(device.getAdminPass());
    try {
      return loginSucceeds(device, "admin", pw);
    } finally {
      PasswordUtils.clear(pw);
    }
  }

  private boolean loginSucceeds(Device device, String user, char[] pass) {
    System.out.println("Verifying Credentials for device " + device.getName());
    // Boolean.TRUE.equals turns a null or false result from the verifying callback into a failure,
    // so only an explicit true counts as success.
    boolean success = Boolean.TRUE.equals(CVMLoader
        .makeVerifyCredentialsCallback(device, user).call(pass));
    if (!success)
      System.out.println("Credentials invalid for device " + device.getName());
    return success;
  }

  /**
   * A password counts as empty when the stored value is null or empty, or when decryption yields
   * null or no characters. The decrypted buffer is cleared before the result is returned.
   */
  private boolean adminPasswordEmpty(Device device) {
    final char[] pw = device.decrypt(device.getAdminPass());
    boolean empty = device.getAdminPass() == null || device.getAdminPass()
        .isEmpty() || pw == null || pw.length == 0;
    PasswordUtils.clear(pw);
    return empty;
  }

  @Override
  ProductLoader initDeviceTests(JPanel panel, Device device,
      de.pelravan.starter.StarterPanel starterPanel) {
    return null;
  }
}
