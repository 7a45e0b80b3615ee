/*
 * Builds the Swing rows for one device type on top of IpcR5: extra detail rows for network
 * settings, tests and autostart, a device page whose entries open browser paths or applet pages,
 * and a network test page. Each row click only calls controller.showCard or
 * tryStartBrowserForDevice with parameters built from the same Device. The test page starts a
 * background thread that runs the loader's configuration tests and feeds a ProgressListener. That
 * listener posts every row and dialog update to the event thread. initDeviceTests returns the
 * loader while the tests may still be running.
 */
package de.pelravan.starter.gui.panels.factory;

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

public class IpcR8 extends IpcR5 {

	@Override
	void initDeviceDetails(JPanel content, Device dev, StarterPanel controller) {
		// The inherited detail rows come first, so the three rows below are appended after them.
		super.initDeviceDetails(content, dev, controller);
		
		content.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evation) {
				controller.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
			}
		}));
		
		// Before the test panel opens, the stored admin password and the stored string from
		// getEpString are decrypted into the device's temporary fields, so the test page has both
		// in memory.
		content.add(new ContentRow(BtStarter.getString("details.test_settings"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evation) {
				//make sure device has credentials
				char[] adminPass = dev.decrypt(dev.getAdminPass());
				// An empty decrypted array counts the same as null: the temporary field is set to
				// null, which later sends the user to the login panel.
				if(adminPass!=null && adminPass.length > 0) {
					dev.setTmpAdminPass(adminPass);
				} else {
					dev.setTmpAdminPass(null);
				}
				// The local decrypted array is passed to PasswordUtils.clear whichever branch ran.
				PasswordUtils.clear(adminPass);
				
				char[] epString = dev.decrypt(dev.getEpString());
				if(epString!=null && epString.length > 0) {
					dev.setTmpEpString(epString);
				} else {
					dev.setTmpEpString(null);
				}
				PasswordUtils.clear(epString);
				
				//show edit panel if one or both missing
				if(dev.getTmpEpString()==null || dev.getTmpAdminPass()==null) {
					// The callback stores what the user entered as the temporary credentials, then
					// opens the same test panel as the else branch. The user therefore reaches
					// testing only with both values set.
					controller.showCard(PanelDeviceLogin.class, new DeviceLoginPanelParameters(dev, new Callback<Credentials,Void>() {
						@Override
						protected Void handle(Credentials credentials) {
							dev.setTmpAdminPass(credentials.getPassword());
							dev.setTmpEpString(credentials.getEpString());
							controller.showCard(PanelDeviceTest.class, new DeviceTestPanelParameters(dev));
							return null;
						}
					}, Integer.valueOf(7)));
				} else {
					controller.showCard(PanelDeviceTest.class, new DeviceTestPanelParameters(dev));
				}
			}
		}));
		
		content.add(new ContentRow(BtStarter.getString("details.setupAutostart"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evation) {
				controller.showCard(PanelDeviceAutostart.class, new DeviceAutostartPanelParameters(dev));
			}
		}));
		
	}

	@Override
	void initDevice(JPanel content, Device dev, StarterPanel controller) {
		// There is no super call, so this replaces the inherited device page completely. The
		// header row shows the name followed by the serial number in parentheses, for example
		// "Office (1234)".
		content.add(new ContentRow(dev.getName() + " ("+dev.getSernr()+")"));
		content.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				controller.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
			}
		}));
		
		
		// When the device cannot be reached, the page stops after the header and details rows and
		// shows only the connection message. No visualisation, configuration or credentials rows
		// are added.
		if(!dev.isReachable()) {
			content.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
			return;
		}
		
		
		content.add(new ContentRow(BtStarter.getString("device.visualisations")));
		content.add(new ContentRow(BtStarter.getString("device.ipc.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				tryStartBrowserForDevice(dev, "/web.visu/");
			}
		}));
		
		content.add(new ContentRow(BtStarter.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				tryStartBrowserForDevice(dev, "/web.cv/");
			}
		}));
		
		content.add(new ContentRow(BtStarter.getString("device.visualisations2")));
		// The label is kept in a final local so that the row and the applet panel parameters use
		// the same text; the same pattern is used for the editor and configuration rows.
		final String visu = BtStarter.getString("device.ipc.visualisation");
		content.add(new ContentRow(visu, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// Each applet row builds a fresh loader for the device and passes it together with
				// a server path and the row label to the applet panel.
				controller.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev), "/bmxJava2/s_visu.php", visu));
			}
		}));

		content.add(new ContentRow(BtStarter.getString("device.ipc.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				tryStartBrowserForDevice(dev, "/web/ipcm/");
			}
		}));
		
		content.add(new ContentRow(BtStarter.getString("device.config")));
		final String editor = BtStarter.getString("device.editor");
		content.add(new ContentRow(editor, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				controller.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev), "/bmxJava2/s_edit.php", editor));
			}
		}));
		
		final String config = BtStarter.getString("device.configuration");
		content.add(new ContentRow(config, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				controller.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev), "/bmxJava2/s_config.php", config));
			}
		}));

		content.add(new ContentRow(BtStarter.getString("details.set_credentials"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The credentials panel receives a verification callback from the loader class, so
				// entered credentials are checked against this device.
				controller.showCard(PanelDeviceCredentials.class, new DeviceCredentialsPanelParameters(dev, EvbeLor3Loader.makeVerifyCredentialsCallback(dev)));
			}
		}));
	}

	@Override
	ProductLoader initDeviceTests(JPanel content, final Device device, final StarterPanel controller) {


		// Every result row starts with "..." as its value until its test reports that it has
		// started.
		final PropertyRow gateway = new PropertyRow(BtStarter.getString("test.gateway"), "...", 1, 2, Branding.COLORS.get("FG2"));
		
		final PropertyRow dns1 = new PropertyRow(BtStarter.getString("test.dns") + " #1", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns2 = new PropertyRow(BtStarter.getString("test.dns") + " #2", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns3 = new PropertyRow(BtStarter.getString("test.dns") + " #3", "...", 1, 2, Branding.COLORS.get("FG2"));

		final PropertyRow extIP = new PropertyRow(BtStarter.getString("test.ping_ext_ip"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow extHost = new PropertyRow(BtStarter.getString("test.ping_ext_host"), "...", 1, 2, Branding.COLORS.get("FG2"));
		
		final PropertyRow ntp1 = new PropertyRow(BtStarter.getString("test.ntp") + " #1", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp2 = new PropertyRow(BtStarter.getString("test.ntp") + " #2", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp3 = new PropertyRow(BtStarter.getString("test.ntp") + " #3", "...", 1, 2, Branding.COLORS.get("FG2"));

		final PropertyRow knxTunnelingIA = new PropertyRow(BtStarter.getString("test.knx_tunneling_ia"), "...", 1, 2, Branding.COLORS.get("FG2"));

		
		final PropertyRow timeReceiverJob = new PropertyRow(BtStarter.getString("test.time_recv_job"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow timeSync = new PropertyRow(BtStarter.getString("test.time_sync"), "...", 1, 2, Branding.COLORS.get("FG2"));
		
		content.add(new ContentRow(BtStarter.getString("test.title")));
		
		// Rows are added in display order, which differs from test numbering: the KNX row is shown
		// before the time rows but is test 12.
		content.add(gateway);

		content.add(dns1);
		content.add(dns2);
		content.add(dns3);

		content.add(extIP);
		content.add(extHost);

		content.add(ntp1);
		content.add(ntp2);
		content.add(ntp3);

		content.add(knxTunnelingIA);

		content.add(timeReceiverJob);
		content.add(timeSync);

		
		// Each result row is registered with addAutoScroll on the same content panel in which it
		// was added.
		AbstractPanel.addAutoScroll(content, gateway);
		
		AbstractPanel.addAutoScroll(content, dns1);
		AbstractPanel.addAutoScroll(content, dns2);
		AbstractPanel.addAutoScroll(content, dns3);

		AbstractPanel.addAutoScroll(content, extIP);
		AbstractPanel.addAutoScroll(content, extHost);

		AbstractPanel.addAutoScroll(content, ntp1);
		AbstractPanel.addAutoScroll(content, ntp2);
		AbstractPanel.addAutoScroll(content, ntp3);
		
		AbstractPanel.addAutoScroll(content, knxTunnelingIA);
		
		AbstractPanel.addAutoScroll(content, timeReceiverJob);
		AbstractPanel.addAutoScroll(content, timeSync);

		
		// Index equals the result code reported through progress: 0 not configured, 1 passed, 2
		// failed.
		final String[] results = new String[] {
				BtStarter.getString("test.result.not_configured"),
				BtStarter.getString("test.result.passed"),
				BtStarter.getString("test.result.failed")
		};

		// This one loader both runs the tests and is returned to the caller.
		final EvbeLor3Loader loader = new EvbeLor3Loader(device);
		final ProgressListener listener = new ProgressListener() {
			// These fields are only read and written inside invokeLater lambdas, so they change on
			// the event thread in the order the updates were posted. currentTest and currentRow
			// tie each progress report to the test that started last.
			int currentTest = -1;
			PropertyRow currentRow;
			boolean configError = false;
			boolean ntpConfigured = false;
			boolean jobsDateTime = false;
			
			@Override
			public void started(int test, String statusText) {
				EventQueue.invokeLater(() -> {
					currentTest = test;
					// Maps the test number to its row, for example test 7 to the first NTP row and
					// test 10 to the time receiver job row.
					switch(test) {
						case 1:
							currentRow = gateway; break;
						case 2:
							currentRow = dns1; break;
						case 3:
							currentRow = dns2; break;
						case 4:
							currentRow = dns3; break;
						case 5:
							currentRow = extIP; break;
						case 6:
							currentRow = extHost; break;
						case 7:
							currentRow = ntp1; break;
						case 8:
							currentRow = ntp2; break;
						case 9:
							currentRow = ntp3; break;
						case 10:
							currentRow = timeReceiverJob; break;
						case 11:
							currentRow = timeSync; break;
						case 12:
							currentRow = knxTunnelingIA; break;
					}
					currentRow.requestFocus();
					currentRow.setValue(BtStarter.getString("test.active"));
					content.revalidate();
				});
			}
			
			@Override
			public void init(int numberOfTotalSteps) {
				// Only logs the total step count; the page does not show overall progress.
				System.out.println("init: " + numberOfTotalSteps);
			}

			@Override
			public void progress(int currentStep, int percentage) {
				EventQueue.invokeLater(() -> {
					
					// Steps 100 to 102 at 100 percent are end signals that show a dialog and
					// return without touching a row. Any other step at 100 percent falls through
					// to normal result handling below.
					if(percentage==100) { //100% reached
						switch(currentStep) {
							
							case 101: //cancelled, login failed
								BtStarter.getInstance().showDialog(BtStarter.getString("test.result.cancelled_title"), BtStarter.getString("test.result.cancelled_login_failed"));
								// The panel goes back to the previous card and device login is
								// then blocked.
								controller.showPreviousCard();
								controller.blockDeviceLogin();
								return;
								
							case 102: //cancelled, dhcp
								BtStarter.getInstance().showDialog(BtStarter.getString("test.result.cancelled_title"), BtStarter.getString("test.result.cancelled_dhcp"));
								return;

								
							// The final verdict is chosen in order: no time source, two time
							// sources, any failed test, then success. A failure is only reported
							// when exactly one of NTP or the time receiver job is configured.
							case 100: //check timesync
								if(!ntpConfigured && !jobsDateTime) {
									ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									BtStarter.getInstance().showDialog(BtStarter.getString("test.result.timesync_title"), BtStarter.getString("test.result.timesync_none"));
									return;
								}
								
								// For example, NTP server 2 reporting 1 and test 10 reporting 1
								// set both flags, so all time rows are highlighted and the "twice"
								// dialog is shown instead of the result.
								if(ntpConfigured && jobsDateTime) {
									ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
									BtStarter.getInstance().showDialog(BtStarter.getString("test.result.timesync_title"), BtStarter.getString("test.result.timesync_twice"));
									return;
								}
								
								if(configError) {
									BtStarter.getInstance().showDialog(BtStarter.getString("test.result.error_title"), BtStarter.getString("test.result.error"));
									return;
								}
								
								BtStarter.getInstance().showDialog(BtStarter.getString("test.result.success_title"), BtStarter.getString("test.result.success"));
								return;
								
						}
					}

					
					System.out.println("====== > progress: " + currentStep + "/" + percentage + " => " + results[currentStep]);
					
					if(currentTest == 7 || currentTest == 8 || currentTest == 9) {
						// The |= makes NTP count as configured if any of tests 7 to 9 returns a
						// non-zero code. A later "not configured" report cannot reset it.
						ntpConfigured |= (currentStep!=0);
					}

					if(currentTest == 10) {
						// Plain assignment: only the latest report for test 10 decides whether the
						// time receiver job counts as configured.
						jobsDateTime = (currentStep!=0);
					}

					// Code 2 is "failed": the row is highlighted and the flag is remembered for
					// the final dialog.
					if (currentStep==2) {
						configError = true;
						currentRow.setForeground(Branding.COLORS.get("HIGHLIGHT"));
					}

					// The row shows the text for the reported code, for example code 1 shows the
					// "passed" string.
					currentRow.setValue(results[currentStep]);
					content.revalidate();
				});
			}
			
		};
		

		// The tests run off the event thread. An IOException is printed and reported with the error
		// dialog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Results and end signals arrive only through the listener; this call returns
					// nothing used here.
					loader.performConfigurationTests(listener);
				} catch (IOException e) {
					e.printStackTrace();
					// The error dialog is posted to the event thread, the same way as the
					// listener's dialogs.
					EventQueue.invokeLater(() -> BtStarter.getInstance().showDialog(BtStarter.getString("test.result.error_title"), BtStarter.getString("test.result.error")));
				}
			}
		}).start();
		
		// The method returns right after starting the thread, so the caller gets the loader while
		// the tests may still be running.
		return loader;
	}

}
