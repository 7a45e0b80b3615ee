/*
 * Builds the Swing rows for one device, like the other panel factories: a summary card from
 * initDevice and a details card from initDeviceDetails, both navigating through the owning
 * StarterPanel. For reachable devices the summary card opens browser links to the visualisation,
 * configuration tool and gateway manager. It also opens an EnOcean page, which needs a session
 * from CVMLoader. That page runs login, session lookup, URL building and browser launch in that
 * order. The two browse overloads share the last two steps, and a fallback browser command is
 * tried if startBrowser throws.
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
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JPanel;

public class CVMX_100 extends DevicePanelFactory {

  /**
   * Compared against the firmware version with Version.isNewerThan to decide whether the network
   * settings row appears.
   */
  private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION = "0.0.0";
  /**
   * When true, the EnOcean row is added for every reachable device; as false, only the type check
   * decides.
   */
  private static final boolean FORCE_SHOW_EO = false;

	@Override
	void initDeviceDetails(JPanel box, final Device dev, final StarterPanel owner) {
		box.add(new ContentRow(dev.getName()));
		box.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		box.add(new PropertyRow(BtStarter.res.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		box.add(new PropertyRow(BtStarter.res.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if (dev.getNetmask() != null && dev.getNetmask().length() > 0 && !"0.0.0.0".equals(dev.getNetmask())) {
			box.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}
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
    // The credentials row, like the EnOcean row, is shown only for device types matching this
    // pattern: BT004, five digits, then 20.
    if (dev.isType("BT004\\d{5}20")) {
      box.add(new ContentRow(BtStarter.res.getString("details.set_credentials"), new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          owner.showCard(PanelDeviceCredentials.PANEL_KEY, dev, CVMLoader.makeVerifyCredentialsCallback(dev));
        }
      }));
    }
	}

	/**
	 * Passes a null panel and false, so a failed session lookup never dereferences the panel.
	 */
	private void browse(final Device device, final CVMLoader loader, final String path) {
	  browse(device, loader, path, null, false);
	}
	private void browse(final Device device, final CVMLoader loader, final String path, final StarterPanel panel, final boolean blockLogin) {
    String url = null;
    try {
      url = "http://" + device.getHost() + ":" + device.getPort() + path + "?BT-Auth-Session=" + loader.getSessionId();
    } catch (final Exception ex) {
      ex.printStackTrace();
      // Only callers that pass true must also pass a non-null panel, since blockDeviceLogin is
      // called on it.
      if (blockLogin) {
        panel.blockDeviceLogin();
      }
      return;
    }
    try {
      startBrowser(url, device);
    } catch (final Exception ee) {
      // If startBrowser throws, firefox is started at a fixed path with the same URL. The stack
      // trace of the first failure is printed after that attempt, whatever its outcome.
      try {
        Runtime.getRuntime().exec("/usr/bin/firefox " + url);
      } catch (final IOException eee) {
        eee.printStackTrace();
      }
      ee.printStackTrace();
    }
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

		if (dev.isReachable()) {

			box.add(new ContentRow(BtStarter.res.getString("device.start")));
			box.add(new ContentRow(BtStarter.res.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + CVMLoader.VISUALISATION, dev);
				}
			}));

			// The row label comes from BtStarter.getString rather than BtStarter.res like the
			// other rows.
			if (dev.isType("BT004\\d{5}20") || FORCE_SHOW_EO) {
	      final String enocean = BtStarter.getString("device.enocean");
				box.add(new ContentRow(enocean, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
					@Override
					public void mouseClicked(final MouseEvent e) {

						// The login card is shown when no usable stored admin password exists:
						// null, empty, or decrypting to a zero-length result.
						if (dev.getAdminPass() == null || dev.getAdminPass().length() == 0 || dev.decrypt(dev.getAdminPass()).length == 0) {
							// ask for login credentials
							owner.showCard(PanelDeviceLogin.PANEL_KEY, dev, new Callback<String[], Void>() {
							  @Override
							  protected Void handle(final String[] credentials) {
							    // Expects user name at index 0 and password at index 1. A shorter
							    // array prints a message and opens nothing.
							    if (credentials.length < 2) {
							      System.err.println("wrong login format");
							      return null;
							    }
						      final CVMLoader loader = new CVMLoader(dev, credentials[0], credentials[1]);

						      // Passes owner and true, so a session lookup failure with the
						      // entered credentials blocks the device login on the owner.
						      browse(dev, loader, CVMLoader.ENOCEAN_WEB, owner, true);
                  return null;
                }
              }, 2);

						} else {
              // The stored-password path always logs in as "admin" and uses the short overload, so
              // a failure here only prints a trace.
              final CVMLoader loader = new CVMLoader(dev, "admin", dev.decrypt(dev.getAdminPass()));

              browse(dev, loader, CVMLoader.ENOCEAN_WEB);

						}
					}
				}));

			}
			box.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + CVMLoader.CONFIGTOOL, dev);
				}
			}));

			// A fixed path on the same host and port, with no session parameter.
			box.add(new ContentRow(BtStarter.res.getString("device.hooc_gateway_manager"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			  @Override
			  public void mouseClicked(MouseEvent e) {
			    startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/hooc-gateway-manager/", dev);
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
