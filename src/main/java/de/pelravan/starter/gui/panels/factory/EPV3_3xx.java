/*
 * Builds the Swing page contents for one kind of device: the device start menu, the device details
 * page and a page that runs configuration tests. Each method appends ContentRow and PropertyRow
 * entries to the panel it is given. Clickable rows carry a MouseAdapter that calls owner.showCard
 * with a panel key and the device, so all navigation between pages goes through the StarterPanel's
 * card switching. The test page creates one EvbeLor3Loader and runs its tests on a new thread. A
 * ProgressListener maps each reported module number to a row and applies every update on the Swing
 * event thread; flags gathered from the results decide the closing dialog.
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

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JPanel;

/**
 * Die Klasse {@link EPV3_3xx} ist eine spezielle Implementierung von {@link DevicePanelFactory}.
 * <br>
 * Implementiert werden Methoden fuer folgende Panels:<br>
 * <ul>
 * <li>Geraeteauswahl: {@link #initDevice(javax.swing.JPanel, Device, StarterPanel)}</li>
 * <li>Geraeteinformationen: {@link #initDeviceDetails(javax.swing.JPanel, Device, StarterPanel)}</li>
 * <li>Konfigurationstest: {@link #initDeviceTests(javax.swing.JPanel, Device, StarterPanel)}</li>
 * </ul>
 *
 */
public class EPV3_3xx extends DevicePanelFactory {

    /**
     * Inhalt des DevicePanels (Starten/Konfigurieren).
     * @param panel Panel, das zum CardLayout von {@link StarterPanel} gehoert.
     * @param dev Geraet, fuer das die Seite angezeigt wird.
     * @param owner Inhaltspanel. 
     */
    @Override
    void initDevice(JPanel panel, final Device dev, final StarterPanel owner) {

        // The header shows name and serial number, and the details link is added before the
        // reachability check, so the details page stays reachable even when the device cannot be
        // contacted.
        panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
        panel.add(new ContentRow(BtStarter.res.getString("device.details"), 1, 
                Branding.COLORS.get("FG2"), new MouseAdapter() {

                public void mouseClicked(final MouseEvent e) {
                    // The details page is opened with the same device object, so values set on it
                    // there are seen by later pages.
                    owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
                }
            }));

        // For an unreachable device the page holds only the header, the details link and the error
        // row; returning here skips every start entry below.
        if (dev.isReachable() == false) {
            panel.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
            return;
        }

        panel.add(new ContentRow(BtStarter.res.getString("device.start")));
        // The visualisation and editor entries open the applet page with a mode constant, while
        // the two entries after them open a browser URL instead.
        panel.add(new ContentRow(BtStarter.res.getString("device.visualisation"), 1,
                Branding.COLORS.get("FG2"), new MouseAdapter() {

                public void mouseClicked(final MouseEvent e) {
                    // A new EvbeLor3Loader is created on every click, so no loader state is shared
                    // between two starts of the applet page.
                    owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.VISUALISATION);
                }
            }));
        panel.add(new ContentRow(BtStarter.res.getString("device.control_l"), 1,
                 Branding.COLORS.get("FG2"), new MouseAdapter() {

                public void mouseClicked(final MouseEvent e) {
                    startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web.visu/", dev);
                }
            }));
        panel.add(new ContentRow(BtStarter.res.getString("device.hic"), 1,
                Branding.COLORS.get("FG2"), new MouseAdapter() {

                public void mouseClicked(final MouseEvent e) {
                    // Same URL scheme as the entry above, but with the path "/web/hic/".
                    startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web/hic/", dev);
                }
            }));

        panel.add(new ContentRow(BtStarter.res.getString("device.editor"), 1,
                Branding.COLORS.get("FG2"), new MouseAdapter() {

                public void mouseClicked(final MouseEvent e) {
                    // Opens the applet page like the visualisation entry, but with the EDITOR mode
                    // constant.
                    owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev),
                            EvbeLor3Loader.EDITOR);
                }
            }));

        // The configuration entry is shown only for a non-virtual device whose serial number does
        // not end with the character "5", e.g. "1234" shows it and "1235" hides it; getSernr()
        // must be non-null here because endsWith is called on it.
        if (dev.isVirtualDevice() == false && dev.getSernr().endsWith("5") == false) {
            panel.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1,
                    Branding.COLORS.get("FG2"), new MouseAdapter() {

                    public void mouseClicked(final MouseEvent e) {
                        owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev),
                                EvbeLor3Loader.CONFIGTOOL);
                    }
                }));
        }
    }

    /**
     * Inhalt des DeviceDetails-Panels.
     * @param panel Panel, das zum CardLayout von {@link StarterPanel} gehoert.
     * @param dev Geraet, fuer das eine Details-Seite angezeigt wird.
     * @param owner StarterPanel, das die Panels verwaltet.
     */
    @Override
    void initDeviceDetails(JPanel panel, final Device dev, final StarterPanel owner) {

        // The details page lists the device properties as label/value rows under a header with the
        // device name.
        panel.add(new ContentRow(dev.getName()));
        panel.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.res.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.res.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
        if (dev.getNetmask() != null && "0.0.0.0".equals(dev.getNetmask()) == false) {
            panel.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
        }
        // The port is an int and is turned into text for the row.
        panel.add(new PropertyRow(BtStarter.res.getString("details.port_http"), Integer.toString(dev.getPort()), 1, Branding.COLORS.get("FG2")));

        // Both bounds are inclusive and compare the device's firmware version text, so "3.3.0"
        // through "3.3.3" add no network settings entry, while e.g. "3.2.9" or "3.3.4" on a
        // non-virtual device do.
        if (Version.isNewerOrEqual(dev.getVersion(), "3.3.0") && Version.isOlderOrEqual(dev.getVersion(), "3.3.3") == true) {
            // Netzwerk-Konfigurationsseite wird fuer EPV3.3.0 bis EPV3.3.3 nicht unterstuetzt

        } else {
            if (dev.isVirtualDevice() == false) { // Virtuelle Geraete sind nicht konfigurierbar
                panel.add(new ContentRow(BtStarter.res.getString("details.network_settings"), new MouseAdapter() {

                        public void mouseClicked(final MouseEvent e) {
                            owner.showCard(PanelDeviceSettings.PANEL_KEY, dev);
                        }
                    }));
            }
        }

        if (dev.isVirtualDevice() == false) { // Virtuelle Geraete sind nicht konfigurierbar
            // Opening the test page needs the admin password and the EP string in the device's
            // temporary fields; they are taken from stored values first and asked for on the login
            // page only if missing.
            panel.add(new ContentRow(BtStarter.res.getString("details.test_settings"), new MouseAdapter() {

                    @Override
                    public void mouseClicked(final MouseEvent e) {
                        // A null or empty decrypted value is stored as null, so the check below
                        // treats an empty stored value as missing just like an absent one.
                        String adminPass = dev.decrypt(dev.getAdminPass());
                        if (adminPass != null && adminPass.length() > 0) {
                            dev.setTmpAdminPass(adminPass);
                        } else {
                            dev.setTmpAdminPass(null);
                        }

                        String epString = dev.decrypt(dev.getEpString());
                        if (epString != null && epString.length() > 0) {
                            dev.setTmpEpString(epString);
                        } else {
                            dev.setTmpEpString(null);
                        }

                        // Both values must be present to skip the login page; if either is missing
                        // the user is asked for the login data.
                        if (dev.getTmpEpString() != null && dev.getTmpAdminPass() != null) {
                            // alle Daten vorhanden => direkt weiter wechseln

                            owner.showCard(PanelDeviceTest.PANEL_KEY, dev);
                        } else {
                            // Anmeldedaten fehlen => Anmeldepanel zeigen
                            owner.showCard(PanelDeviceLogin.PANEL_KEY, dev, new Callback<String[]>(){

                                @Override
                                protected void handle(String[] data) {
                                    // The callback reads index 1 as admin password and index 2 as
                                    // EP string, so the array from the login page must have at
                                    // least three elements; index 0 is not used here. The number 7
                                    // passed with the callback goes to showCard unchanged.
                                    dev.setTmpAdminPass(data[1]);
                                    dev.setTmpEpString(data[2]);
                                    owner.showCard(PanelDeviceTest.PANEL_KEY, dev);
                                }
                            }, 7);
                        }
                    }
                }));
        }

        // The cache entry is offered for virtual devices as well; the cache is cleared first and
        // the previous page shown afterwards.
        panel.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {

                public void mouseClicked(final MouseEvent e) {

                    ProductLoader.clearCache(dev);

                    owner.showPreviousCard();
                }
            }));

        if (dev.isVirtualDevice() == false) { // Virtuelle Geraete sind nicht konfigurierbar

            // Like the settings and test entries, autostart setup is offered only for non-virtual
            // devices.
            panel.add(new ContentRow(BtStarter.res.getString("details.setupAutostart"), new MouseAdapter() {

                    public void mouseClicked(final MouseEvent e) {
                        // The autostart page receives the device only, with no callback.
                        owner.showCard(PanelDeviceAutostart.PANEL_KEY, dev);
                    }
                }));
        }
    }

    /**
     * Inhalt des Testpanels; startet die Konfigurationstests in einem eigenen Thread.
     */
    @Override
    ProductLoader initDeviceTests(final JPanel content, final Device device, final StarterPanel owner) {

        /*
         * Kommunikation und Netzwerkkonfiguration
         */

        final PropertyRow gateway = new PropertyRow(BtStarter.res.getString("test.gateway"), "...", 1, 2,
                Branding.COLORS.get("FG2"));

        // Every test row starts with the placeholder "..."; when its module starts it shows the
        // active text and later the result text.
        final PropertyRow dns1 = new PropertyRow(BtStarter.res.getString("test.dns") + " #1", "...", 1, 2,
                Branding.COLORS.get("FG2"));
        final PropertyRow dns2 = new PropertyRow(BtStarter.res.getString("test.dns") + " #2", "...", 1, 2,
                Branding.COLORS.get("FG2"));
        final PropertyRow dns3 = new PropertyRow(BtStarter.res.getString("test.dns") + " #3", "...", 1, 2,
                Branding.COLORS.get("FG2"));

        // External IP and host rows are filled by modules 5 and 6.
        final PropertyRow extIP = new PropertyRow(BtStarter.res.getString("test.ping_ext_ip"), "...", 1,  2, Branding.COLORS.get("FG2"));
        final PropertyRow extHost = new PropertyRow(BtStarter.res.getString("test.ping_ext_host"), "...", 1,  2, Branding.COLORS.get("FG2"));

        // The three NTP rows belong to modules 7, 8 and 9, whose results also decide the time-sync
        // check at the end.
        final PropertyRow ntp1 = new PropertyRow(BtStarter.res.getString("test.ntp") + " #1", "...", 1,  2, Branding.COLORS.get("FG2"));
        final PropertyRow ntp2 = new PropertyRow(BtStarter.res.getString("test.ntp") + " #2", "...", 1,  2, Branding.COLORS.get("FG2"));
        final PropertyRow ntp3 = new PropertyRow(BtStarter.res.getString("test.ntp") + " #3", "...", 1,  2, Branding.COLORS.get("FG2"));

        /*
         * KNX-Netzwerk
         */

        final PropertyRow knxTunnelingIA = new PropertyRow(BtStarter.res.getString("test.knx_tunneling_ia"), "...", 1, 2, Branding.COLORS.get("FG2"));

        // The time receiver job is module 10 and time sync module 11; the KNX tunneling row above
        // is module 12 even though it is shown before these two.
        final PropertyRow timeReceiverJob = new PropertyRow(BtStarter.res.getString("test.time_recv_job"), "...", 1, 2, Branding.COLORS.get("FG2"));
        final PropertyRow timeSync = new PropertyRow(BtStarter.res.getString("test.time_sync"), "...", 1, 2, Branding.COLORS.get("FG2"));

        // The rows are added in display order, which differs from module order only for
        // knxTunnelingIA.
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

        // Each of the twelve result rows is registered with the content panel through
        // AbstractPanel.addAutoScroll.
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

        // The array is indexed by the progress value: 0 not configured, 1 passed, 2 failed.
        // Progress values 100 to 102 with a total of 100 return before this lookup.
        final String[] results = new String[]{
            BtStarter.res.getString("test.result.not_configured"),
            BtStarter.res.getString("test.result.passed"),
            BtStarter.res.getString("test.result.failed")
        };

        // This one loader runs the tests and is also returned to the caller.
        final EvbeLor3Loader loader = new EvbeLor3Loader(device);
        ProgressListener progressListener = new ProgressListener() {

            // currentTest is -1 and currentRow null until the first module starts. These fields
            // and the flags are read and written only inside Runnables queued on the event thread,
            // so the updates coming from the test thread are applied one after another there.
            int currentTest = -1;
            PropertyRow currentRow;
            boolean configError = false, ntpConfigured = false, jobsDateTime = false;

            @Override
            public void started(int moduleNo, String moduleName) {

                // started is called from the test thread, so the row update is queued on the Swing
                // event thread instead of touching components directly.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        currentTest = moduleNo;

                        // Module numbers map to rows: 1 gateway, 2 to 4 DNS, 5 external IP, 6
                        // external host, 7 to 9 NTP, 10 time receiver job, 11 time sync, 12 KNX
                        // tunneling. Any other number leaves currentRow unchanged.
                        switch (moduleNo) {

                            case 1: {
                                currentRow = gateway;
                                break;
                            }
                            case 2: {
                                currentRow = dns1;
                                break;
                            }
                            case 3: {
                                currentRow = dns2;
                                break;
                            }
                            case 4: {
                                currentRow = dns3;
                                break;
                            }
                            case 5: {
                                currentRow = extIP;
                                break;
                            }
                            case 6: {
                                currentRow = extHost;
                                break;
                            }
                            case 7: {
                                currentRow = ntp1;
                                break;
                            }
                            case 8: {
                                currentRow = ntp2;
                                break;
                            }
                            case 9: {
                                currentRow = ntp3;
                                break;
                            }
                            case 10: {
                                currentRow = timeReceiverJob;
                                break;
                            }
                            case 11: {
                                currentRow = timeSync;
                                break;
                            }
                            case 12: {
                                currentRow = knxTunnelingIA;
                                break;
                            }
                        }
                        // The started row gets the focus and the active text, and revalidate lays
                        // out the panel again for the changed text.
                        currentRow.requestFocus();
                        currentRow.setValue(BtStarter.res.getString("test.active"));
                        content.revalidate();
                    }
                });
            }

            @Override
            public void progress(final int done, final int total) {
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        // A total of 100 marks a closing state chosen by done: 100 means the run
                        // finished, 101 that the login failed, 102 that DHCP is enabled. Any other
                        // done value with a total of 100 goes on to the normal result handling
                        // below.
                        if (total == 100) {
                            switch (done) {

                                    // erfolgreich beendet
                                case 100: {
                                    
                                    // Neither NTP nor the time receiver job configured, or both
                                    // configured, highlights the four time rows and shows a
                                    // time-sync notice. Exactly one of them configured shows the
                                    // overall error or success dialog depending on configError,
                                    // e.g. NTP passed, job 0 and no failures gives the success
                                    // dialog.
                                    if (ntpConfigured == false && jobsDateTime == false){
                                        ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                        ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                        ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                        timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                        BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.timesync_title"), BtStarter.res.getString("test.result.timesync_none"));
                                    }else if (ntpConfigured == true && jobsDateTime == true){
                                        ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                        ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                        ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                        timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                                        BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.timesync_title"), BtStarter.res.getString("test.result.timesync_twice"));
                                    }else {
                                        if (configError == true) {
                                            BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.error_title"), BtStarter.res.getString("test.result.error"));
                                        } else {
                                            BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.success_title"), BtStarter.res.getString("test.result.success"));
                                        }
                                    }
                                    return;
                                }

                                // abgebrochen, weil Login nicht funktioniert hat
                                case 101: {
                                    BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.cancelled_title"), BtStarter.res.getString("test.result.cancelled_login_failed"));
                                    // After a failed login the previous page is shown again, while
                                    // on the DHCP case the test page stays open.
                                    owner.showPreviousCard();
                                    return;
                                }

                                // abgebrochen, weil DHCP aktiviert ist
                                case 102: {
                                    BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.cancelled_title"), BtStarter.res.getString("test.result.cancelled_dhcp"));
                                    return;
                                }
                            }
                        }
                        // Writes each result to standard output for debugging.
                        System.out.println("====== > progress: " + done + "/" + total + " => " + results[done]);

                        // Any nonzero NTP result, passed or failed, counts as configured, and the
                        // OR keeps it true: results 0, 1, 0 for modules 7 to 9 end with
                        // ntpConfigured true.
                        if (currentTest == 7 || currentTest == 8 || currentTest == 9){
                            ntpConfigured = ntpConfigured | done != 0;
                        }
                        
                        // Unlike the NTP flag, this one is overwritten and reflects only the
                        // latest result reported for module 10.
                        if (currentTest == 10){
                            jobsDateTime = done != 0;
                        }	
                            
                        // A failed result sets configError for the closing dialog and highlights
                        // the failed row.
                        if (done == 2) {
                            configError = configError | true;
                            currentRow.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                        }
                        // The result text goes to the row of the module that started most
                        // recently.
                        currentRow.setValue(results[done]);
                        content.revalidate();
                    }
                });
            }

            @Override
            public void init(int dynTestCount) {
                // The count of dynamic tests is only logged; no rows are added for it.
                System.out.println("init: " + dynTestCount);
            }
        };

        // The tests run on their own thread, so this method returns without waiting for them. An
        // IOException is printed and reported in an error dialog, and the rows keep whatever value
        // they last received.
        new Thread() {

            @Override
            public void run() {
                try {
                    // performConfigurationTests calls the listener from this thread, which is why
                    // each listener method queues its work on the event thread.
                    loader.performConfigurationTests(progressListener);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // The error dialog is shown on the event thread, as in the listener.
                    EventQueue.invokeLater(new Runnable() {

                        public void run() {
                            BtStarter.getInstance().showDialog(BtStarter.res.getString("test.result.error_title"), BtStarter.res.getString("test.result.error"));
                        }
                    });
                }
            }
        }.start();

        // The loader is returned at once, so the caller receives it while the tests may still be
        // running.
        return loader;
    }
}
