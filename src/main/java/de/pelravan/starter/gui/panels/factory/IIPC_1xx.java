package de.pelravan.starter.gui.panels.factory;

import static de.pelravan.starter.BtStarter.res;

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
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.ProgressListener;
import de.pelravan.starter.versions.EvbeLor3Loader;
import de.pelravan.starter.versions.ProductLoader;
import de.evbelor.utils.BrowserLauncher;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JPanel;

public class IIPC_1xx extends DevicePanelFactory {

	@Override
	void initDevice(final JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		
		panel.add(new ContentRow(res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			}
		}));

		/*
		 * If the device is not reachable, we cancel populating the panel here
		 * and show the "unable to connect" info message
		 */
		if (!dev.isReachable()) {
			panel.add(new ContentRow(res.getString("device.unable_to_connect")));
			return;
		}
		
		panel.add(new ContentRow(res.getString("device.visualisations")));
		
		// Control L
		panel.add(new ContentRow(res.getString("device.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					BrowserLauncher.openURL("http://"+dev.getHost()+":"+dev.getPort()+"/web.visu/");
				} catch (IOException e1) {
					e1.printStackTrace();
					BtStarter.getInstance().showDialog(res.getString("device.control_l"), e1.toString());
				}
			}
		}));
		
		// Cubevision
		panel.add(new ContentRow(res.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					BrowserLauncher.openURL("http://"+dev.getHost()+":"+dev.getPort()+"/web.cv/");
				} catch (IOException e1) {
					e1.printStackTrace();
					BtStarter.getInstance().showDialog(res.getString("device.cubevision"), e1.toString());
				}
			}
		}));

		panel.add(new ContentRow(res.getString("device.visualisations2")));
			
		// Visualisation applet
		panel.add(new ContentRow(res.getString("device.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.VISUALISATION);
			}
		}));
		
		// HIC
		panel.add(new ContentRow(res.getString("device.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				startBrowser("http://"+dev.getHost()+":"+dev.getPort()+"/web/hic/", dev);
			}
		}));
		
		// Config
		panel.add(new ContentRow(res.getString("device.config")));
		
		// Default editor
		panel.add(new ContentRow(res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.EDITOR);
			}
		}));
		
		// HTML Logic editor
		panel.add(new ContentRow(res.getString("device.logic_editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				startBrowser("http://"+dev.getHost()+":"+dev.getPort()+"/logic-editor/", dev);
			}
		}));
		
		// Configtool applet
		// Cannot be shown for virtual devices and devices where the serial number ends with "5"
		if (!dev.isVirtualDevice() && !dev.getSernr().endsWith("5")) {
			panel.add(new ContentRow(res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.CONFIGTOOL);
				}
			}));
		}
	}

	@Override
	void initDeviceDetails(JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName()));
		panel.add(new PropertyRow(res.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(res.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(res.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		
		if (dev.getNetmask() != null && !"0.0.0.0".equals(dev.getNetmask())) {
			panel.add(new PropertyRow(res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}
		
		panel.add(new PropertyRow(res.getString("details.port_http"), Integer.toString(dev.getPort()), 1, Branding.COLORS.get("FG2")));

		// Network settings are not offered for firmware versions 3.3.0 to 3.3.3 or for virtual devices
		if (!Version.isNewerOrEqual(dev.getVersion(), "3.3.0") || !Version.isOlderOrEqual(dev.getVersion(), "3.3.3")) {
			if (!dev.isVirtualDevice()) {				
				panel.add(new ContentRow(res.getString("details.network_settings"), new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						owner.showCard(PanelDeviceSettings.PANEL_KEY, dev);
					}
				}));
			}
		}

		// Show settings test panel
		if (!dev.isVirtualDevice()) {
			panel.add(new ContentRow(res.getString("details.test_settings"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					
					// Try to use the stored credentials (if any). If the user selects "Test settings", we can directly open the
					// "TEST" panel and use the decrypted version of the credentials for now. The user can login again in the
					// test panel, but the login will not be stored in this case.
					String tmp = dev.decrypt(dev.getAdminPass());
					if (tmp != null && tmp.length() > 0) {
						dev.setTmpAdminPass(tmp);
					} else {
						dev.setTmpAdminPass(null); // make sure the tmp value is reset
					}
					tmp = dev.decrypt(dev.getEpString());
					if (tmp != null && tmp.length() > 0) {
						dev.setTmpEpString(tmp);
					} else {
						dev.setTmpEpString(null); // make sure the tmp value is reset
					}
					
					if (dev.getTmpEpString() == null || dev.getTmpAdminPass() == null) {
						// Open the login panel and register a callback to the "TEST" panel
						owner.showCard(PanelDeviceLogin.PANEL_KEY, dev, new Callback<String[]>() {
							@Override
							protected void handle(String result[]) {
								dev.setTmpAdminPass(result[1]);
								dev.setTmpEpString(result[2]);
								owner.showCard(PanelDeviceTest.PANEL_KEY, dev);
							}
						}, 7);
					} else {
						owner.showCard(PanelDeviceTest.PANEL_KEY, dev);
					}
				}
			}));
		}
		
		panel.add(new ContentRow(res.getString("details.clear_cache"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ProductLoader.clearCache(dev);
				owner.showPreviousCard();
			}
		}));
		
		// Do not set up autostart for virtual devices ...
		if (!dev.isVirtualDevice()) {
			panel.add(new ContentRow(res.getString("details.setupAutostart"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					owner.showCard(PanelDeviceAutostart.PANEL_KEY, dev);
				}
			}));
		}
		
		// Set the credentials
		// Do not edit credentials for virtual devices ...
		if (!dev.isVirtualDevice()) {
			panel.add(new ContentRow(res.getString("details.set_credentials"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					owner.showCard(PanelDeviceCredentials.PANEL_KEY, dev);
				}
			}));
		}
	}

	@Override
	ProductLoader initDeviceTests(JPanel panel, final Device device, final StarterPanel owner) {
		final PropertyRow gateway = new PropertyRow(res.getString("test.gateway"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns1 = new PropertyRow(res.getString("test.dns")+" #1", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns2 = new PropertyRow(res.getString("test.dns")+" #2", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns3 = new PropertyRow(res.getString("test.dns")+" #3", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow extIP = new PropertyRow(res.getString("test.ping_ext_ip"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow extHost = new PropertyRow(res.getString("test.ping_ext_host"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp1 = new PropertyRow(res.getString("test.ntp")+" #1", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp2 = new PropertyRow(res.getString("test.ntp")+" #2", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp3 = new PropertyRow(res.getString("test.ntp")+" #3", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow knxTunnelingIA = new PropertyRow(res.getString("test.knx_tunneling_ia"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow timeReceiverJob = new PropertyRow(res.getString("test.time_recv_job"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow timeSync = new PropertyRow(res.getString("test.time_sync"), "...", 1, 2, Branding.COLORS.get("FG2"));
		
		
		// Initialize the panel content
		panel.add(new ContentRow(res.getString("test.title")));
		panel.add(gateway);
		panel.add(dns1);
		panel.add(dns2);
		panel.add(dns3);
		panel.add(extIP);
		panel.add(extHost);
		panel.add(ntp1);
		panel.add(ntp2);
		panel.add(ntp3);
		panel.add(knxTunnelingIA);
		panel.add(timeReceiverJob);
		panel.add(timeSync);
		
		// Add auto-scroll functionality to the added PropertyRows
		AbstractPanel.addAutoScroll(panel, gateway);
		AbstractPanel.addAutoScroll(panel, dns1);
		AbstractPanel.addAutoScroll(panel, dns2);
		AbstractPanel.addAutoScroll(panel, dns3);
		AbstractPanel.addAutoScroll(panel, extIP);
		AbstractPanel.addAutoScroll(panel, extHost);
		AbstractPanel.addAutoScroll(panel, ntp1);
		AbstractPanel.addAutoScroll(panel, ntp2);
		AbstractPanel.addAutoScroll(panel, ntp3);
		AbstractPanel.addAutoScroll(panel, knxTunnelingIA);
		AbstractPanel.addAutoScroll(panel, timeReceiverJob);
		AbstractPanel.addAutoScroll(panel, timeSync);

		
		// Result texts indexed by test result: 0 = not configured, 1 = passed, 2 = failed
		final String[] results = { 
				res.getString("test.result.not_configured"),
				res.getString("test.result.passed"),
				res.getString("test.result.failed")
		};
		
		final EvbeLor3Loader loader = new EvbeLor3Loader(device);
		
		final ProgressListener pl = new ProgressListener() {
			/**
			 * The ProgressListener interface does not provide any context/category, but only
			 * progress data. To map it correctly the progress information must be handled only
			 * together with the right started() event. This helper is used to determine the
			 * correct progress instance to update and replace the result text.
			 */
			int currentTest = -1;
			PropertyRow currentRow;
			
			/**
			 * Helper flags for managing the different NTP (time sync) configurations.
			 * These settings are especially important when evaluating the final config state of
			 * the device: We can notify the user if he has not configured any time sync
			 * methods yet, or if he's using time sync twice (eg. by NTP AND a scheduled job).
			 * In both cases we'll highlight the time sync relevant fields to help the user
			 * fixing the situation.
			 */
			boolean configError = false;
			boolean ntpConfigured = false;
			boolean jobsDateTime = false;
			
			
			@Override
			public void started(final int moduleNo, String description) {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						currentTest = moduleNo;
						switch (moduleNo) {
						case 1: currentRow = gateway; break;
						case 2: currentRow = dns1; break;
						case 3: currentRow = dns2; break;
						case 4: currentRow = dns3; break;
						case 5: currentRow = extIP; break;
						case 6: currentRow = extHost; break;
						case 7: currentRow = ntp1; break;
						case 8: currentRow = ntp2; break;
						case 9: currentRow = ntp3; break;
						case 10: currentRow = timeReceiverJob; break;
						case 11: currentRow = timeSync; break;
						case 12: currentRow = knxTunnelingIA; break;
						}
						
						currentRow.requestFocus();
						currentRow.setValue(res.getString("test.active"));
						
						panel.revalidate();
					}
				});
			}

			@Override
			public void progress(final int done, final int total) {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						/*
						 * We use this method to fetch special events like userCanceled,
						 * authenticationFailed etc. 
						 */
						if (total == 100) {
							switch (done) {
							/*
							 * Login failed or was cancelled.
							 * We close the test panel when this happens ...
							 */
							case 101:
								BtStarter.getInstance().showDialog(
										res.getString("test.result.cancelled_title"), 
										res.getString("test.result.cancelled_login_failed"));
								
								owner.showPreviousCard();
								return;
							
							/*
								All tests are done. The configuration is considered correct
								if there is exactly one method of time sync configured
								and no test failed.
							 */
							case 100: 
								if (!ntpConfigured && !jobsDateTime) {
									ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));

									BtStarter.getInstance().showDialog(res.getString("test.result.timesync_title"), res.getString("test.result.timesync_none"));
								} else if (ntpConfigured && jobsDateTime) {
									ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									
									BtStarter.getInstance().showDialog(res.getString("test.result.timesync_title"), res.getString("test.result.timesync_twice"));
								} else {
									
									if (configError) {
										BtStarter.getInstance().showDialog(
												res.getString("test.result.error_title"), 
												res.getString("test.result.error"));
									} else {
										BtStarter.getInstance().showDialog(
												res.getString("test.result.success_title"), 
												res.getString("test.result.success"));
								
									}
								}
								return;
							
							// The tests were cancelled because of the DHCP configuration
							case 102: BtStarter.getInstance().showDialog(
										res.getString("test.result.cancelled_title"), 
										res.getString("test.result.cancelled_dhcp")); return;
							}
						}

						
						System.out.println("====== > progress: "+done+"/"+total+ " => " + results[done]);

						
						/*
						 * Because time sync may be configured in different modules (test modules 07, 08, 09 AND 10),
						 * we have to remember the configured state and evaluate it AFTER completion of the test.
						 * To get the test module of the last event, we have to remember it from the last call of 
						 * started() as this information is not passed to the progress listener.
					     */
						if (currentTest == 7 || currentTest == 8 ||
								currentTest == 9) {
							//  Any configured NTP server counts; done is 0 (not configured)
							//  if the server field is empty.
							ntpConfigured |= (done != 0);
						}
						if (currentTest == 10) {
							//  Just take the last event.
							jobsDateTime = (done != 0);
						}
						
						if (done == 2) {
							configError |= true;
							currentRow.setForeground(Branding.COLORS.get("HIGHLIGHT"));
						}
						
						currentRow.setValue(results[done]);
						
						panel.revalidate();
					}
				});
			}

			@Override
			public void init(int pendingTests) {
				System.out.println("init: "+pendingTests);

			}
		};
		
		
		// Start the testing queue (in another thread)
		new Thread() {
			public void run() {
				try {
					loader.performConfigurationTests(pl);
				} catch (final IOException e) {
					e.printStackTrace();
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							BtStarter.getInstance().showDialog(
									res.getString("test.result.cancelled_title"),
									e.toString());
						}
					});
				}				
			}
		}.start();
		
		return loader;
	}

}
