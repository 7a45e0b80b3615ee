/*
 * Builds the Swing content for one device of this type in three views: the start list, the details
 * list and a list of configuration tests. Clickable rows carry MouseAdapters that either open a
 * path on the device through tryStartBrowserForDevice or switch the owner StarterPanel to another
 * card, passing a parameters object. initDeviceTests adds twelve placeholder rows and runs the
 * loader's tests on a background thread. A ProgressListener maps each test id to its row and
 * writes results back. Its state (current test, error and time-sync flags) is read and changed
 * only inside invokeLater, so every update happens in order on the event thread.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.AbstractPanel;
import de.pelravan.starter.gui.panels.PanelDeviceAutostart;
import de.pelravan.starter.gui.panels.PanelDeviceCredentials;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelDeviceLogin;
import de.pelravan.starter.gui.panels.PanelDeviceSettings;
import de.pelravan.starter.gui.panels.PanelDeviceTest;
import de.pelravan.starter.gui.panels.PanelStartApplet;
import de.pelravan.starter.gui.panels.params.DeviceAutostartPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceCredentialsPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.gui.panels.params.DeviceLoginPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceSettingsPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceTestPanelParameters;
import de.pelravan.starter.gui.panels.params.StartAppletPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;
import de.pelravan.starter.utils.PasswordUtils;
import de.pelravan.starter.utils.ProgressListener;
import de.pelravan.starter.versions.EvbeLor3Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JPanel;

/**
 * Builds the start, details and test panels for this device type; every applet row and the test
 * run use an EvbeLor3Loader bound to the device.
 */
public class IipcV1xx extends DevicePanelFactory {
	
	/**
	 * The header and the details link are always added. Every entry after the reachability check
	 * exists only for a reachable device.
	 */
	@Override
	void initDevice(JPanel contentPanel, final Device dev, final StarterPanel owner) {
		contentPanel.add(new ContentRow(dev.getName()+" ("+dev.getSernr()+")"));
		
		contentPanel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"),
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
					}
				}));
		
		// For an unreachable device the list ends with the error row, so no visualisation or
		// configuration entry can be clicked.
		if (!dev.isReachable()) {
			contentPanel.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
			return;
		}
		
		contentPanel.add(new ContentRow(BtStarter.getString("device.visualisations")));
		
		// Browser entries pass a path on the device to tryStartBrowserForDevice. Applet entries
		// instead open PanelStartApplet with a new EvbeLor3Loader, a script path and the row
		// label.
		contentPanel.add(new ContentRow(BtStarter.getString("device.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				tryStartBrowserForDevice(dev, "/web.visu/");
			}
		}));
		
		contentPanel.add(new ContentRow(BtStarter.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				tryStartBrowserForDevice(dev, "/web.cv/");
			}
		}));
		
		contentPanel.add(new ContentRow(BtStarter.getString("device.visualisations2")));
		
		// The label is kept in a final local so the same string serves as the row text and as the
		// title handed to the start panel.
		final String visu = BtStarter.getString("device.visualisation");
		contentPanel.add(new ContentRow(visu, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev),  "/bmxJava2/s_visu.php", visu));
			}
		}));

		contentPanel.add(new ContentRow(BtStarter.getString("device.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				tryStartBrowserForDevice(dev, "/web/hic/");
			}
		}));
		
		contentPanel.add(new ContentRow(BtStarter.getString("device.config")));
		
		final String editor = BtStarter.getString("device.editor");
		contentPanel.add(new ContentRow(editor, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev),  "/bmxJava2/s_edit.php", editor));
			}
		}));
		
		contentPanel.add(new ContentRow(
				BtStarter.getString("device.logic_editor"),
				1, Branding.COLORS.get("FG2"),
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						tryStartBrowserForDevice(dev, "/logic-editor/");
					}
				}));
		
		final String config = BtStarter.getString("device.configuration");
		contentPanel.add(new ContentRow(config, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev),  "/bmxJava2/s_config.php", config));
			}
		}));

		// The firmware update entry is left out for virtual devices and for serial numbers ending
		// in "5". Every other device gets it.
		if (!dev.isVirtualDevice() && !dev.getSernr().endsWith("5")) {
			contentPanel.add(new ContentRow(
					BtStarter.getString("device.web_fw_update"),
					1, Branding.COLORS.get("FG2"),
					new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							tryStartBrowserForDevice(dev, "/update/");
						}
					}));
		}
	}

	/**
	 * Static properties come first, then action rows. Every action except clearing the cache is
	 * skipped for virtual devices.
	 */
	@Override
	void initDeviceDetails(JPanel contentPanel, final Device dev, final StarterPanel owner) {

		contentPanel.add(new ContentRow(dev.getName()));
		contentPanel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		contentPanel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		contentPanel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if (dev.getNetmask() != null && !"0.0.0.0".equals(dev.getNetmask())) {
			contentPanel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}
		contentPanel.add(new PropertyRow(BtStarter.getString("details.port_http"), Integer.toString(dev.getPort()), 1, Branding.COLORS.get("FG2")));

		// Network settings are hidden when the version passes both isNewerOrEqual against 3.3.0
		// and isOlderOrEqual against 3.3.3. They are always hidden for virtual devices.
		if ((!Version.isNewerOrEqual(dev.getVersion(), "3.3.0") || !Version.isOlderOrEqual(dev.getVersion(), "3.3.3")) && !dev.isVirtualDevice()) {
			contentPanel.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					owner.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
				}
			}));
		}

		if (!dev.isVirtualDevice()) {
			contentPanel.add(new ContentRow(BtStarter.getString("details.test_settings"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A null or empty decrypted value sets the temporary value to null, so both
					// cases count as missing in the check below. The local array is cleared once
					// it has been handed over.
					char[] pass = dev.decrypt(dev.getAdminPass());
					if (pass != null && pass.length > 0) {
						dev.setTmpAdminPass(pass);
					} else {
						dev.setTmpAdminPass(null);
					}
					PasswordUtils.clear(pass);
					char[] epString = dev.decrypt(dev.getEpString());
					if (epString != null && epString.length > 0) {
						dev.setTmpEpString(epString);
					} else {
						dev.setTmpEpString(null);
					}
					PasswordUtils.clear(epString);
					// If either value is missing the login panel comes first and the test starts
					// only from its callback.
					if (dev.getTmpEpString() == null || dev.getTmpAdminPass() == null) {
						owner.showCard(PanelDeviceLogin.class, new DeviceLoginPanelParameters(dev, new Callback<Credentials,Void>() {
							@Override
							protected Void handle(Credentials credentials) {
								// Credentials entered on the login panel become the temporary
								// admin password and EP string before the test card opens. Both
								// paths reach the test panel with these values set.
								dev.setTmpAdminPass(credentials.getPassword());
								dev.setTmpEpString(credentials.getEpString());
								owner.showCard(PanelDeviceTest.class, new DeviceTestPanelParameters(dev));
								return null;
							}
						}, 7));
					} else {
						owner.showCard(PanelDeviceTest.class, new DeviceTestPanelParameters(dev));
					}
				}
			}));
		}
		
		contentPanel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The cached product data for this device is dropped and the view returns to the
				// previous card.
				ProductLoader.clearCache(dev);
				owner.showPreviousCard();
			}
		}));

		if (!dev.isVirtualDevice()) {
			contentPanel.add(new ContentRow(BtStarter.getString("details.setupAutostart"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					owner.showCard(PanelDeviceAutostart.class, new DeviceAutostartPanelParameters(dev));
				}
			}));
		}
		
		if (!dev.isVirtualDevice()) {
			contentPanel.add(new ContentRow(BtStarter.getString("details.set_credentials"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The credentials panel gets its verification callback from EvbeLor3Loader, so
					// entered values are checked against the device by that loader.
					owner.showCard(PanelDeviceCredentials.class, new DeviceCredentialsPanelParameters(dev, EvbeLor3Loader.makeVerifyCredentialsCallback(dev)));
				}
			}));
		}
	}

	/**
	 * Returns the loader at once while the tests are still running, so the caller holds the loader
	 * of the run in progress.
	 */
	@Override
	ProductLoader initDeviceTests(final JPanel contentPanel, final Device device, final StarterPanel owner) {
		// Every row starts with "..." until its test reports. The display order differs from the
		// test ids: knx tunneling (id 12) is shown before the time receiver job (id 10) and time
		// sync (id 11).
		final PropertyRow gateway = new PropertyRow(BtStarter.getString("test.gateway"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns1 = new PropertyRow(BtStarter.getString("test.dns")+" #1", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns2 = new PropertyRow(BtStarter.getString("test.dns")+" #2", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns3 = new PropertyRow(BtStarter.getString("test.dns")+" #3", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow extIP = new PropertyRow(BtStarter.getString("test.ping_ext_ip"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow extHost = new PropertyRow(BtStarter.getString("test.ping_ext_host"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp1 = new PropertyRow(BtStarter.getString("test.ntp")+" #1", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp2 = new PropertyRow(BtStarter.getString("test.ntp")+" #2", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp3 = new PropertyRow(BtStarter.getString("test.ntp")+" #3", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow knxTunnelingIA = new PropertyRow(BtStarter.getString("test.knx_tunneling_ia"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow timeReceiverJob = new PropertyRow(BtStarter.getString("test.time_recv_job"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow timeSync = new PropertyRow(BtStarter.getString("test.time_sync"), "...", 1, 2, Branding.COLORS.get("FG2"));
		contentPanel.add(new ContentRow(BtStarter.getString("test.title")));
		contentPanel.add(gateway);
		contentPanel.add(dns1);
		contentPanel.add(dns2);
		contentPanel.add(dns3);
		contentPanel.add(extIP);
		contentPanel.add(extHost);
		contentPanel.add(ntp1);
		contentPanel.add(ntp2);
		contentPanel.add(ntp3);
		contentPanel.add(knxTunnelingIA);
		contentPanel.add(timeReceiverJob);
		contentPanel.add(timeSync);
		AbstractPanel.addAutoScroll(contentPanel, gateway);
		AbstractPanel.addAutoScroll(contentPanel, dns1);
		AbstractPanel.addAutoScroll(contentPanel, dns2);
		AbstractPanel.addAutoScroll(contentPanel, dns3);
		AbstractPanel.addAutoScroll(contentPanel, extIP);
		AbstractPanel.addAutoScroll(contentPanel, extHost);
		AbstractPanel.addAutoScroll(contentPanel, ntp1);
		AbstractPanel.addAutoScroll(contentPanel, ntp2);
		AbstractPanel.addAutoScroll(contentPanel, ntp3);
		AbstractPanel.addAutoScroll(contentPanel, knxTunnelingIA);
		AbstractPanel.addAutoScroll(contentPanel, timeReceiverJob);
		AbstractPanel.addAutoScroll(contentPanel, timeSync);

		// Progress values index this array: 0 is not configured, 1 is passed and 2 is failed. For
		// example, progress(1, n) writes the passed text into the current row.
		final String[] results = new String[] {
			BtStarter.getString("test.result.not_configured"),
			BtStarter.getString("test.result.passed"),
			BtStarter.getString("test.result.failed"),
		};
		final EvbeLor3Loader loader = new EvbeLor3Loader(device);
		final ProgressListener listener = new ProgressListener() {
			// Stays -1 until the first started call. It then holds the id of the test whose
			// results are arriving.
			int currentTest = -1;
			PropertyRow currentRow;
			// Set by any failed result and checked only when the final report arrives.
			boolean configError = false;
			// Becomes true once any of the NTP tests (ids 7 to 9) reports a non-zero value.
			boolean ntpConfigured = false;
			// Holds the result of the time receiver job test (id 10) only, as zero or non-zero.
			boolean jobsDateTime = false;
			@Override
			public void init(int max) {
				// Only logs the announced test count; rows are not changed here.
				System.out.println("init: "+max);
			}
			@Override
			public void started(final int testId, String sLocale) {
				// The switch picks the row for the id and marks it active, so later progress
				// values go to that row.
				EventQueue.invokeLater(() -> {
					currentTest = testId;
					switch (testId) {
					case 1:
						currentRow = gateway;
						break;
					case 2:
						currentRow = dns1;
						break;
					case 3:
						currentRow = dns2;
						break;
					case 4:
						currentRow = dns3;
						break;
					case 5:
						currentRow = extIP;
						break;
					case 6:
						currentRow = extHost;
						break;
					case 7:
						currentRow = ntp1;
						break;
					case 8:
						currentRow = ntp2;
						break;
					case 9:
						currentRow = ntp3;
						break;
					case 10:
						currentRow = timeReceiverJob;
						break;
					case 11:
						currentRow = timeSync;
						break;
					case 12:
						currentRow = knxTunnelingIA;
						break;
					}
					currentRow.requestFocus();
					currentRow.setValue(BtStarter.getString("test.active"));
					contentPanel.revalidate();
				});
			}
			@Override
			public void progress(final int value, final int max) {
				EventQueue.invokeLater(() -> {
					// With max 100, the values 100, 101 and 102 end the run and return before any
					// result lookup. Other values with max 100 fall through to the normal result
					// handling.
					if (max == 100) {
						switch (value) {
						case 100:
							// The time-sync checks come before the error check. Neither NTP nor
							// the time job set, or both set, highlights the four rows and shows a
							// warning. Otherwise a failure shows the error dialog and a clean run
							// shows success. Example: NTP #1 gives 1 and the job gives 0, so no
							// time warning appears and success follows unless a test failed.
							if (!ntpConfigured && !jobsDateTime) {
								ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
								ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
								ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
								timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
								BtStarter.getInstance().showDialog(BtStarter.getString("test.result.timesync_title"), BtStarter.getString("test.result.timesync_none"));
							} else if (ntpConfigured && jobsDateTime) {
								ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
								ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
								ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
								timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
								BtStarter.getInstance().showDialog(BtStarter.getString("test.result.timesync_title"), BtStarter.getString("test.result.timesync_twice"));
							} else if (configError) {
								BtStarter.getInstance().showDialog(BtStarter.getString("test.result.error_title"), BtStarter.getString("test.result.error"));
							} else {
								BtStarter.getInstance().showDialog(BtStarter.getString("test.result.success_title"), BtStarter.getString("test.result.success"));
							}
							return;
						case 101:
							// A failed login closes the test view and blocks further device login
							// on the owner.
							BtStarter.getInstance().showDialog(BtStarter.getString("test.result.cancelled_title"), BtStarter.getString("test.result.cancelled_login_failed"));
							owner.showPreviousCard();
							owner.blockDeviceLogin();
							return;
						case 102:
							// A DHCP cancellation only shows the dialog and leaves the test view
							// in place.
							BtStarter.getInstance().showDialog(BtStarter.getString("test.result.cancelled_title"), BtStarter.getString("test.result.cancelled_dhcp"));
							return;
						}
					}
					System.out.println("====== > progress: "+value+"/"+max+" => "+results[value]);
					// The |= keeps ntpConfigured true once any of the three NTP tests reports
					// non-zero. The job flag is instead overwritten by test 10 alone.
					if (this.currentTest == 7 || this.currentTest == 8 || this.currentTest == 9) {
						ntpConfigured |= value != 0;
					}
					if (this.currentTest == 10) {
						jobsDateTime = value != 0;
					}
					// A failed result marks the whole run as erroneous and highlights the row that
					// failed.
					if (value == 2) {
						this.configError = true;
						this.currentRow.setForeground(Branding.COLORS.get("HIGHLIGHT"));
					}
					this.currentRow.setValue(results[value]);
					contentPanel.revalidate();
				});
			}
		};
		
		// The tests run on their own thread so the event queue stays free to apply the listener's
		// updates. An IOException is printed and ends the run with the error dialog.
		new Thread(() -> {
			try {
				// Blocks this thread until the tests end. All results reach the UI only through
				// the listener's invokeLater calls.
				loader.performConfigurationTests(listener);
			} catch (IOException e) {
				e.printStackTrace();
				EventQueue.invokeLater(() -> BtStarter.getInstance().showDialog(BtStarter.getString("test.result.error_title"), BtStarter.getString("test.result.error")));
			}
		}).start();
		return loader;
	}
}
