/*
 * Fills Swing panels with clickable rows for one device family: a start panel linking to browser
 * pages and applet cards, a details panel with device properties and maintenance actions, and a
 * test panel that runs configuration tests on a worker thread. Each row's mouse listener does one
 * of two things: it opens a URL built from the device's host and port, or it asks the owning
 * StarterPanel to show another card. That card gets the device and, for applets, a new
 * EvbeLor3Loader plus an applet constant. The test panel's rows are updated by a ProgressListener
 * that posts every change to the event thread, so its state fields are only read and written
 * there.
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
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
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

/**
 * Builds the device, details and test panels for IIPC_3xx devices. All applets are started through
 * EvbeLor3Loader, and the browser tools are reached over the device's HTTP host and port.
 */
public class IIPC_3xx extends DevicePanelFactory {

	/**
	 * The title and details link are added first, so even an unreachable device keeps a way to its
	 * details card. The early return after the unable-to-connect row then skips every browser and
	 * applet row.
	 */
	@Override
    void initDevice(final JPanel panel, final Device dev, final StarterPanel owner) {
        
        panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
        panel.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
            };
        }));
        if(!dev.isReachable()) {
            panel.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
            return;
        }
        panel.add(new ContentRow(BtStarter.res.getString("device.visualisations")));
        panel.add(new ContentRow(BtStarter.res.getString("device.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                try {
                    // The URL is plain HTTP on the device's stored port. If opening the browser
                    // fails, the IOException is only printed, so the click shows nothing to the
                    // user.
                    BrowserLauncher.openURL("http://"+dev.getHost()+":"+dev.getPort()+"/web.visu/");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            };
        }));
        panel.add(new ContentRow(BtStarter.res.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
             public void mouseClicked(MouseEvent event) {
                try {
                    BrowserLauncher.openURL("http://"+dev.getHost()+":"+dev.getPort()+"/web.cv/");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            };
        }));

        panel.add(new ContentRow(BtStarter.res.getString("device.visualisations2")));
        panel.add(new ContentRow(BtStarter.res.getString("device.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // A fresh EvbeLor3Loader is built on each click, so no loader object is reused
                // between two starts from this row.
                owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.VISUALISATION);
            };
        }));
        panel.add(new ContentRow(BtStarter.res.getString("device.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Unlike the two browser rows above, this one goes through the inherited
                // startBrowser, which also receives the device.
                startBrowser("http://"+dev.getHost()+":"+dev.getPort()+"/web/hic/", dev);
            };
        }));
        panel.add(new ContentRow(BtStarter.res.getString("device.config")));
        panel.add(new ContentRow(BtStarter.res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.EDITOR);
            };
        }));
        panel.add(new ContentRow(BtStarter.res.getString("device.logic_editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                startBrowser("http://"+dev.getHost()+":"+dev.getPort()+"/logic-editor/", dev);
            };
        }));
        
        // devices with a serial number ending in 5 get no configuration tool
        if(!dev.isVirtualDevice() && !dev.getSernr().endsWith("5")) {
            // Virtual devices never get this row; for a real device, serial 1234 gets it and
            // serial 1235 does not.
            panel.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.CONFIGTOOL);
                };
            }));
        }
    }

	/**
	 * Lists the device's properties, then adds action rows. Virtual devices get only the property
	 * rows and, when its conditions hold, the clear-cache row.
	 */
	@Override
	void initDeviceDetails(final JPanel panel, final Device dev, final StarterPanel owner) {
        panel.add(new ContentRow(dev.getName()));
        panel.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev.getSernr(), 
                1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.res.getString("details.firmware"), dev.getVersion(), 
                1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.res.getString("details.host"), dev.getHost(), 
                1, Branding.COLORS.get("FG2")));
        if(null != dev.getNetmask() && !"0.0.0.0".equals(dev.getNetmask())) {
            panel.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 
                    1, Branding.COLORS.get("FG2")));
        }
        panel.add(new PropertyRow(BtStarter.res.getString("details.port_http"), Integer.toString(dev.getPort()), 
                1, Branding.COLORS.get("FG2")));
        
        // firmware 3.3.0 to 3.3.3 offers no network settings
        if( (!Version.isNewerOrEqual(dev.getVersion(), "3.3.0") 
                || !Version.isOlderOrEqual(dev.getVersion(), "3.3.3")) && !dev.isVirtualDevice() ) {
            // With the range given above, firmware 3.3.2 passes both version checks, so both
            // negations are false and the row is hidden. Firmware 3.4.0 fails the older-or-equal
            // check and 3.2.9 fails the newer-or-equal check, so either one shows the row.
            panel.add(new ContentRow(BtStarter.res.getString("details.network_settings"), new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    owner.showCard(PanelDeviceSettings.PANEL_KEY, dev);
                };
            }));
        }
        
        if(!dev.isVirtualDevice()) {
            panel.add(new ContentRow(BtStarter.res.getString("details.test_settings"), new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    // init device credentials from preferences
                    final String adminPass = dev.decrypt(dev.getAdminPass());
                    if(adminPass != null && adminPass.length() > 0) {
                        dev.setTmpAdminPass(adminPass);
                    } else {
                        dev.setTmpAdminPass(null);
                    }
                    final String epString = dev.decrypt(dev.getEpString());
                    if(epString != null && epString.length() > 0) {
                        dev.setTmpEpString(epString);
                    } else {
                        dev.setTmpEpString(null);
                    }
                    // The test starts directly only when both temporary values are set; if either
                    // is missing, the login card asks for credentials first.
                    if(null != dev.getTmpEpString() && null!= dev.getTmpAdminPass()) {
                        owner.showCard(PanelDeviceTest.PANEL_KEY, dev);
                    } else {
                        // The callback reads values[1] as the admin password and values[2] as the
                        // other credential; index 0 is not used. The test card is shown only after
                        // the login card hands back its values.
                        owner.showCard(PanelDeviceLogin.PANEL_KEY, dev, new Callback<String[]>() {
                            protected void handle(String[] values) {
                                // use the entered credentials
                                dev.setTmpAdminPass(values[1]);
                                dev.setTmpEpString(values[2]);
                                owner.showCard(PanelDeviceTest.PANEL_KEY, dev);
                            };
                        }, 7);
                    }
                };
            }));
        }

        // The row appears only while caching is enabled and the device has cached jars, so it is
        // not offered when there is nothing to clear.
        if(StarterPreferences.getInstance().getSettings().isUseCaching() && ProductLoader.hasCachedJars(dev)) {
            panel.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
            		ProductLoader.clearCache(dev);
            		// After clearing, the owner goes back to the previous card, leaving this
            		// details panel, which was built while the cache still existed.
            		owner.showPreviousCard();
                };
            }));
        }
        if(!dev.isVirtualDevice()) {
            panel.add(new ContentRow(BtStarter.res.getString("details.setupAutostart"), new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    owner.showCard(PanelDeviceAutostart.PANEL_KEY, dev);
                };
            }));
        }
        if(!dev.isVirtualDevice()) {
            panel.add(new ContentRow(BtStarter.res.getString("details.set_credentials"), new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    owner.showCard(PanelDeviceCredentials.PANEL_KEY, dev);
                };
            }));
        }
	}

    /**
     * Builds one row per test, starts the tests on a worker thread and returns at once with the
     * loader that runs them. The rows keep updating as progress arrives.
     */
    @Override
    ProductLoader initDeviceTests(final JPanel content, final Device device, final StarterPanel owner) {

        // Every row shows the placeholder "..." until its test reports started.
        final PropertyRow gateway = new PropertyRow(BtStarter.res.getString("test.gateway"), "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow dns1 = new PropertyRow(BtStarter.res.getString("test.dns")+" #1", "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow dns2 = new PropertyRow(BtStarter.res.getString("test.dns")+" #2", "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow dns3 = new PropertyRow(BtStarter.res.getString("test.dns")+" #3", "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow extIP = new PropertyRow(BtStarter.res.getString("test.ping_ext_ip"), "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow extHost = new PropertyRow(BtStarter.res.getString("test.ping_ext_host"), "...", 1, 2, Branding.COLORS.get("FG2"));
        
        final PropertyRow ntp1 = new PropertyRow(BtStarter.res.getString("test.ntp")+" #1", "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow ntp2 = new PropertyRow(BtStarter.res.getString("test.ntp")+" #2", "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow ntp3 = new PropertyRow(BtStarter.res.getString("test.ntp")+" #3", "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow knxTunnelingIA = new PropertyRow(BtStarter.res.getString("test.knx_tunneling_ia"), "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow timeReceiverJob = new PropertyRow(BtStarter.res.getString("test.time_recv_job"), "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow timeSync = new PropertyRow(BtStarter.res.getString("test.time_sync"), "...", 1, 2, Branding.COLORS.get("FG2"));
        
        
        content.add(new ContentRow(BtStarter.res.getString("test.title")));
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

        // Indexed by an ordinary progress value: 0 is not configured, 1 passed and 2 failed. Those
        // values must therefore stay in the range 0 to 2.
        final String[] results = new String[] {
                BtStarter.res.getString("test.result.not_configured"),
                BtStarter.res.getString("test.result.passed"),
                BtStarter.res.getString("test.result.failed") };
        
        // One loader instance serves both the worker thread below and the return value.
        final EvbeLor3Loader loader = new EvbeLor3Loader(device);
        ProgressListener pl = new ProgressListener() {

            // These fields are changed only inside Runnables on the event thread. Because
            // invokeLater keeps posting order, the started and progress callbacks see them in the
            // order the loader reported.
            private int currentTest = -1;
            private PropertyRow currentRow;
            private boolean configError = false;
            private boolean ntpConfigured = false;
            private boolean jobsDateTime = false;
            
            public void started(final int moduleNo, String info) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        currentTest = moduleNo;
                        // Module numbers 1 to 12 each pick one row, but the numbering differs from
                        // the on-screen order. Number 10 is the time-receiver job, 11 is time sync
                        // and 12 is the KNX tunneling row, which is displayed above them. Any
                        // other number leaves the previously picked row in place.
                        switch (currentTest) {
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
                        // The active text replaces the placeholder until progress reports a result
                        // for this row.
                        currentRow.setValue(BtStarter.res.getString("test.active"));
                        content.revalidate();
                    }
                });
            }
            
            public void progress(final int done, final int total) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {

                        // A total of 100 marks a final signal rather than a row result. Done 100
                        // means finished; 101 and 102 show the cancelled dialog with the
                        // login-failure or DHCP message. Each of these returns without updating a
                        // row.
                        if (total == 100) {
                            switch (done) {

                            case 100:
                                // finished
                                if(!ntpConfigured && !jobsDateTime) {
                                    ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                    ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                    ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                    timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                    BtStarter.getInstance().showDialog(
                                            BtStarter.res.getString("test.result.timesync_title"),
                                            BtStarter.res.getString("test.result.timesync_none"));
                                    return;
                                }
                                if(ntpConfigured && jobsDateTime) {
                                    ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                    ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                    ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                    timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                    BtStarter.getInstance().showDialog(
                                            BtStarter.res.getString("test.result.timesync_title"),
                                            BtStarter.res.getString("test.result.timesync_twice"));
                                    return;
                                }
                                if(configError) {
                                    BtStarter.getInstance().showDialog(
                                            BtStarter.res.getString("test.result.error_title"),
                                            BtStarter.res.getString("test.result.error"));
                                    return;
                                } else {
                                    BtStarter.getInstance().showDialog(
                                            BtStarter.res.getString("test.result.success_title"),
                                            BtStarter.res.getString("test.result.success"));
                                    return;
                                }
                            case 101:
                                BtStarter.getInstance().showDialog(
                                        BtStarter.res.getString("test.result.cancelled_title"),
                                        BtStarter.res.getString("test.result.cancelled_login_failed"));
                                // Only the login-failure cancel leaves the test card; the DHCP
                                // cancel keeps it showing.
                                owner.showPreviousCard();
                                return;
                            case 102:
                                BtStarter.getInstance().showDialog(
                                        BtStarter.res.getString("test.result.cancelled_title"),
                                        BtStarter.res.getString("test.result.cancelled_dhcp"));
                                return;
                            }
                        }
                        System.out.println("====== > progress: " + done + "/" + total + " => " + results[done]);
                        if(currentTest == 7
                                || currentTest == 8
                                || currentTest == 9) {
                            // The NTP flag only accumulates: any of tests 7 to 9 reporting passed
                            // or failed sets it, and a later not-configured result cannot clear
                            // it. By contrast, jobsDateTime takes only the latest value from test
                            // 10.
                            ntpConfigured |= (done != 0);
                        }
                        if(currentTest == 10) {
                            jobsDateTime = (done != 0);
                        }
                        // A failed result marks the whole run as failed for the final dialog and
                        // highlights the row that failed.
                        if (done == 2) {
                            configError |= true;
                            currentRow.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                        }
                        // Applied to whichever row the last started call picked, so a progress
                        // value always belongs to the most recently started test.
                        currentRow.setValue(results[done]);
                        content.revalidate();
                    }
                });
            }

            // The test count is only logged; the set of rows above is fixed and does not depend on
            // it.
            public void init(int count) {
                System.out.println("init: "+count);
            }
        };
        
        // The tests run off the event thread so the UI keeps repainting while the device answers.
        // An IOException ends the run with a printed stack trace and an error dialog.
        new Thread() {
            public void run() {
                try {
                    // Runs on the worker thread; results reach the panel only through pl's
                    // callbacks.
                    loader.performConfigurationTests(pl);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The error dialog is posted to the event thread because this catch block runs
                    // on the worker thread.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            BtStarter.getInstance().showDialog(
                                    BtStarter.res.getString("test.result.error_title"),
                                    BtStarter.res.getString("test.result.error"));
                        }
                    });
                }
            }
        }.start();
        
        // Returned right after the thread starts, before any test has necessarily finished.
        return loader;
    }
	
}
