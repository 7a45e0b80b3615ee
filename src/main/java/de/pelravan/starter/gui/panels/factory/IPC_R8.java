/*
 * Gives a newer device type a start menu grouped under headings, extra entries on the details
 * card, and a live network configuration test. The start menu mixes browser links, applet launches
 * through EvbeLor3Loader and a credentials row. The details card reuses IPC_R5's rows and adds
 * links to the network settings, test and autostart cards. The test card reaches initDeviceTests
 * only after credentials are in the device's temporary fields. initDeviceTests then runs the
 * loader's tests on a background thread and returns the loader at once. The loader reports through
 * a ProgressListener whose callbacks hop onto the event dispatch thread to update one result row
 * per test.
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

public class IPC_R8 extends IPC_R5 {

	/**
	 * Replaces IPC_R5's menu entirely instead of calling super, so rows added to IPC_R5.initDevice
	 * do not show up here.
	 */
	@Override
	void initDevice(JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		panel.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			}
		}));

		// As in the parent, an unreachable device keeps only the title and details link.
		if ( !dev.isReachable() ) {
			panel.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
			return;
		}

		// Heading rows without a listener split the menu into browser visualisations, applet
		// visualisations and configuration.
		panel.add(new ContentRow(BtStarter.res.getString("device.visualisations")));

		panel.add(new ContentRow(BtStarter.res.getString("device.ipc.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// Opened with BrowserLauncher directly instead of startBrowser, and a failure
					// is printed and shown in a dialog.
					BrowserLauncher.openURL("http://" + dev.getHost() + ":" + dev.getPort() + "/web.visu/");
				}
				catch (IOException e1) {
					e1.printStackTrace();
					// String.valueOf turns a null localized message into the text "null", so the
					// dialog always gets a non-null string.
					BtStarter.getInstance().showDialog(BtStarter.res.getString("device.ipc.control_l"), String.valueOf(e1.getLocalizedMessage()));
				}
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// This link builds its URL the same way, but a failure is only printed and no
					// dialog is shown.
					BrowserLauncher.openURL("http://" + dev.getHost() + ":" + dev.getPort() + "/web.cv/");
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.visualisations2")));

		panel.add(new ContentRow(BtStarter.res.getString("device.ipc.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.VISUALISATION);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.ipc.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// This row opens its page through the inherited startBrowser instead of
				// BrowserLauncher.
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web/ipcm/", dev);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.config")));
		panel.add(new ContentRow(BtStarter.res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.EDITOR);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.CONFIGTOOL);
			}
		}));

		// Opens the credentials card, whose stored values the test settings row later decrypts.
		panel.add(new ContentRow(BtStarter.res.getString("details.set_credentials"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceCredentials.PANEL_KEY, dev);
			}
		}));
	}

	@Override
	void initDeviceDetails(JPanel panel, final Device dev, final StarterPanel owner) {
		// The parent's rows come first, ending with clear cache, and the three links below are
		// appended after them.
		super.initDeviceDetails(panel, dev, owner);

		panel.add(new ContentRow(BtStarter.res.getString("details.network_settings"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceSettings.PANEL_KEY, dev);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("details.test_settings"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				String up;

				// The stored admin password and the value from getEpString are decrypted into
				// temporary fields; a null or empty result stores null, so a later null check
				// covers both cases.
				up = dev.decrypt(dev.getAdminPass());
				if ( up != null && up.length() > 0 )
					dev.setTmpAdminPass(up);
				else
					dev.setTmpAdminPass(null);

				up = dev.decrypt(dev.getEpString());
				if ( up != null && up.length() > 0 )
					dev.setTmpEpString(up);
				else
					dev.setTmpEpString(null);

				// ask for credentials first if none are stored
				if ( dev.getTmpEpString() == null || dev.getTmpAdminPass() == null ) {
					owner.showCard(PanelDeviceLogin.PANEL_KEY, dev, new Callback<String[]>() {
						@Override
						protected void handle(String[] userPass) {
							// Only indexes 1 and 2 of the callback array are used; index 0 is
							// ignored here.
							dev.setTmpAdminPass(userPass[1]);
							dev.setTmpEpString(userPass[2]);
							owner.showCard(PanelDeviceTest.PANEL_KEY, dev);
						}
					}, 7);
				}
				else {
					owner.showCard(PanelDeviceTest.PANEL_KEY, dev);
				}
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("details.setupAutostart"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceAutostart.PANEL_KEY, dev);
			}
		}));
	}

	/**
	 * Builds the rows, starts the tests on a new thread and returns the loader at once, before any
	 * result has arrived.
	 */
	@Override
	ProductLoader initDeviceTests(JPanel content, final Device device, final StarterPanel owner) {

		// Every row starts with "..." and is filled in later by the listener, first with the
		// active text and then with a result.
		final PropertyRow gateway = new PropertyRow(BtStarter.res.getString("test.gateway"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns1 = new PropertyRow(BtStarter.res.getString("test.dns") + " #1", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns2 = new PropertyRow(BtStarter.res.getString("test.dns") + " #2", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow dns3 = new PropertyRow(BtStarter.res.getString("test.dns") + " #3", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow extIP = new PropertyRow(BtStarter.res.getString("test.ping_ext_ip"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow extHost = new PropertyRow(BtStarter.res.getString("test.ping_ext_host"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp1 = new PropertyRow(BtStarter.res.getString("test.ntp") + " #1", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp2 = new PropertyRow(BtStarter.res.getString("test.ntp") + " #2", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow ntp3 = new PropertyRow(BtStarter.res.getString("test.ntp") + " #3", "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow knxTunnelingIA = new PropertyRow(BtStarter.res.getString("test.knx_tunneling_ia"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow timeReceiverJob = new PropertyRow(BtStarter.res.getString("test.time_recv_job"), "...", 1, 2, Branding.COLORS.get("FG2"));
		final PropertyRow timeSync = new PropertyRow(BtStarter.res.getString("test.time_sync"), "...", 1, 2, Branding.COLORS.get("FG2"));

		content.add(new ContentRow(BtStarter.res.getString("test.title")));
		// Rows are added in display order, which differs from the module numbers: the KNX row is
		// shown before the time rows but is module 12.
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

		// Each row is registered with addAutoScroll on the content panel.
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

		// Result codes index this array: 0 not configured, 1 passed, 2 failed.
		final String[] results = new String[] { BtStarter.res.getString("test.result.not_configured"), BtStarter.res.getString("test.result.passed"), BtStarter.res.getString("test.result.failed") };

		final EvbeLor3Loader loader = new EvbeLor3Loader(device);

		final ProgressListener pl = new ProgressListener() {

			// These fields hold state across callbacks; every read and write happens inside an
			// invokeLater runnable, so they are only touched on the event dispatch thread.
			int currentTest = -1;
			PropertyRow currentRow;

			boolean configError = false;
			boolean ntpConfigured = false;
			boolean jobsDateTime = false;

			@Override
			public void init(int testCount) {
				System.out.println("init: " + testCount);
			}

			@Override
			public void started(int moduleNo, String text) {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Module numbers map to rows: 1 gateway, 2 to 4 DNS, 5 and 6 external
						// ping, 7 to 9 NTP, 10 time receiver job, 11 time sync, 12 KNX tunneling.
						currentTest = moduleNo;
						switch (moduleNo) {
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
						// The row is marked active before its result arrives; the later progress
						// call overwrites this text.
						currentRow.setValue(BtStarter.res.getString("test.active"));
						content.revalidate();
					}
				});
			}

			@Override
			public void progress(final int done, final int total) {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						// total == 100 reports the end of the run: 100 finished, 101 and 102 cancelled
						if ( total == 100 )
							switch (done) {
								case 100:
									// Time must come from exactly one source: neither NTP nor a
									// time receiver job highlights the four time rows and reports
									// none.
									if ( !ntpConfigured && !jobsDateTime ) {
										ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
										ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
										ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
										timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
										BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.timesync_title"), BtStarter.res.getString("test.result.timesync_none"));
										return;
									}
									// Both sources configured gets the same highlighting but
									// reports time as synced twice.
									if ( ntpConfigured && jobsDateTime ) {
										ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
										ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
										ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
										timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
										BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.timesync_title"), BtStarter.res.getString("test.result.timesync_twice"));
										return;
									}

									// The time checks come first, so a run that has a failed test
									// and a time-source problem shows only the time dialog.
									if ( configError ) {
										BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.error_title"), BtStarter.res.getString("test.result.error"));
										return;
									}
									BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.success_title"), BtStarter.res.getString("test.result.success"));
									return;
								case 101:
									BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.cancelled_title"), BtStarter.res.getString("test.result.cancelled_login_failed"));
									// Only a login failure also returns to the previous card; the
									// DHCP cancel leaves the test card open.
									owner.showPreviousCard();
									return;

								case 102:
									BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.cancelled_title"), BtStarter.res.getString("test.result.cancelled_dhcp"));
									return;
							}

						System.out.println("====== > progress: " + done + "/" + total + " => " + results[done]);
						// Any NTP result other than 0 counts as configured; for example NTP #2
						// returning 2 (failed) still sets ntpConfigured, and |= keeps it set when
						// NTP #3 returns 0.
						if ( currentTest == 7 || currentTest == 8 || currentTest == 9 )
							ntpConfigured |= done != 0;

						if ( currentTest == 10 ) {
							// Plain assignment is enough here because module 10 is reported once.
							jobsDateTime = done != 0;
						}

						if ( done == 2 ) {
							// A single failed test marks the whole run as a configuration error
							// and highlights that row.
							configError |= true;
							currentRow.setForeground(Branding.COLORS.get("HIGHLIGHT"));
						}

						// The result text is written after the flags are updated, so the final
						// summary sees every per-test result.
						currentRow.setValue(results[done]);
						content.revalidate();
					}
				});
			}
		};

		// The tests run off the event thread so the window stays responsive; results return
		// through the listener's invokeLater calls.
		new Thread() {
			@Override
			public void run() {
				try {
					loader.performConfigurationTests(pl);
				}
				catch (IOException e) {
					e.printStackTrace();
					// An IOException ends the run without a completion report, so the error dialog
					// is posted here on the event thread instead.
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.error_title"), BtStarter.res.getString("test.result.error"));
						}
					});
				}
			}
		}.start();

		// The loader returned here is the same instance the background thread is still using.
		return loader;
	}
}
