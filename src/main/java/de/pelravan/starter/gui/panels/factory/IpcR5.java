/*
 * Builds the Swing rows for an IpcR5 device's start menu and details view, in the same layout as
 * the IpcR4 factory. initDevice adds a header and a link to PanelDeviceDetails. For a reachable
 * device it adds applet entries that open PanelStartApplet with a fresh EvbeLor3Loader and the s_
 * page paths, plus two browser entries. Those browser entries use the two-argument form of
 * tryStartBrowserForDevice. initDeviceDetails lists the device properties with a cache-clearing
 * row, and initDeviceTests adds nothing and returns null.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelStartApplet;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.gui.panels.params.StartAppletPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.EvbeLor3Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Panel factory for IpcR5 devices; the applet entries load through EvbeLor3Loader and use the s_
 * pages.
 */
public class IpcR5 extends DevicePanelFactory {
    /**
     * Rows are added top to bottom in display order. Reachability is checked only at build time.
     */
    @Override
    void initDevice(JPanel panel, final Device dev, final StarterPanel owner) {
        panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));

        // Clicking switches the owner's card to PanelDeviceDetails for this same device object.
        panel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
            }
        }));

        // An unreachable device gets only the resource-based message and none of the start
        // entries.
        if (!dev.isReachable()) {
            panel.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
        } else {
            // ------------------------------
            // Jetzt wird gestartet

            panel.add(new ContentRow(BtStarter.getString("device.start")));

            // The label is held in a final local so the handler hands the identical text to
            // StartAppletPanelParameters.
            final String visu = BtStarter.getString("device.ipc.visualisation");
            panel.add(new ContentRow(visu, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Each click creates its own EvbeLor3Loader for this device and names the
                    // s_visu page it should load.
                    owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev), "/bmxJava2/s_visu.php", visu));
                }
            }));

            panel.add(new ContentRow(BtStarter.getString("device.ipc.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Opens a browser for a device-relative path through the inherited
                    // two-argument helper, without going through the applet panel.
                    tryStartBrowserForDevice(dev, "/web.visu/");
                }
            }));

            panel.add(new ContentRow(BtStarter.getString("device.ipc.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    tryStartBrowserForDevice(dev, "/web/ipcm/");
                }
            }));

            // The editor entry follows the same pattern, pointing the loader at the s_edit page.
            final String editor = BtStarter.getString("device.editor");
            panel.add(new ContentRow(editor, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev), "/bmxJava2/s_edit.php", editor));
                }
            }));

            // The configuration entry also uses the applet panel with the s_ page naming, unlike
            // the ep2config page used by IpcR4.
            final String config = BtStarter.getString("device.configuration");
            panel.add(new ContentRow(config, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev), "/bmxJava2/s_config.php", config));
                }
            }));
        }
    }

    /**
     * Fills the details card from the device's fields, ending with the cache action.
     */
    @Override
    void initDeviceDetails(JPanel panel, Device dev, final StarterPanel owner) {
        panel.add(new ContentRow(dev.getName()));
        panel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));

        // The netmask is shown only when it is present and is not 0.0.0.0.
        if (dev.getNetmask() != null && !"0.0.0.0".equals(dev.getNetmask())) {
            panel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
        }

        // The port is converted to text for PropertyRow.
        panel.add(new PropertyRow(BtStarter.getString("details.port_http"), Integer.toString(dev.getPort()), 1, Branding.COLORS.get("FG2")));
        // The device's cached product data is dropped first, and then the previous card is shown.
        panel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                ProductLoader.clearCache(dev);
                owner.showPreviousCard();
            }
        }));
    }

    /**
     * No test rows exist for this type, and the null return stands for no ProductLoader.
     */
    @Override
    ProductLoader initDeviceTests(JPanel panel, Device device, StarterPanel owner) {
        return null;
    }
}
