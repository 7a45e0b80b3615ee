/*
 * Builds the Swing rows for an IpcR4 device's start menu and its details view, for the
 * DevicePanelFactory base to place. initDevice adds a title row and a details link that switches
 * the owner to PanelDeviceDetails. If the device is reachable, it then adds start entries. Three
 * of them open PanelStartApplet with a fresh EvbeLor21Loader and a page path, and two open a
 * browser through the inherited tryStartBrowserForDevice. initDeviceDetails lists the device
 * properties and offers a cache-clearing row, while initDeviceTests adds nothing.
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
import de.pelravan.starter.model.SupportedProtocolScheme;
import de.pelravan.starter.versions.EvbeLor21Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Panel factory for IpcR4 devices; the applet entries load through EvbeLor21Loader.
 */
public class IpcR4 extends DevicePanelFactory {

    /**
     * Rows appear in the order they are added. Reachability is read once, while the panel is
     * built, and not again when an entry is clicked.
     */
    @Override
    void initDevice(JPanel panel, final Device dev, final StarterPanel owner) {

        // Header combining name and serial number, for example "Box (1234)".
        panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));

        // Level 1 with the FG2 colour marks clickable link rows, unlike the plain header rows.
        panel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
            }
        }));

        // When the device cannot be reached, only this literal message is shown and no start
        // entries are added. Unlike the other labels, this text is not looked up through
        // BtStarter.getString.
        if (!dev.isReachable()) {
            panel.add(new ContentRow("Unable to connect to device"));
        } else {
            // ------------------------------
            // Jetzt wird gestartet

            panel.add(new ContentRow(BtStarter.getString("device.start")));

            // The label is kept in a final local so the click handler can pass the same text on to
            // StartAppletPanelParameters.
            final String visu = BtStarter.getString("device.ipc.visualisation");
            panel.add(new ContentRow(visu, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A new EvbeLor21Loader bound to this device is created on each click, so no
                    // loader is shared between clicks or entries.
                    owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor21Loader(dev), "/bmxJava2/visu.php", visu));
                }
            }));

            panel.add(new ContentRow(BtStarter.getString("device.ipc.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Browser entries skip the applet panel. They pass a page path, null and the
                    // HTTP scheme to the inherited helper.
                    tryStartBrowserForDevice(dev, "/web/visu/index.php", null, SupportedProtocolScheme.HTTP);
                }
            }));

            panel.add(new ContentRow(BtStarter.getString("device.ipc.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    tryStartBrowserForDevice(dev, "/web/ipcm/index.php", null, SupportedProtocolScheme.HTTP);
                }
            }));

            final String editor = BtStarter.getString("device.editor");
            panel.add(new ContentRow(editor, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor21Loader(dev), "/bmxJava2/edit.php", editor));
                }
            }));

            final String config = BtStarter.getString("device.configuration");
            panel.add(new ContentRow(config, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor21Loader(dev), "/config/ep2config_apl.php", config));
                }
            }));

        }
    }

    /**
     * Fills the details card with one property row per device field, ending with the cache action.
     */
    @Override
    void initDeviceDetails(JPanel panel, Device dev, final StarterPanel owner) {
        panel.add(new ContentRow(dev.getName()));
        panel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));

        // The netmask row is skipped when no netmask is known or when it is the all-zero address.
        if (dev.getNetmask() != null && !"0.0.0.0".equals(dev.getNetmask())) {
            panel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
        }

        // The numeric port is turned into text because PropertyRow takes string values here.
        panel.add(new PropertyRow(BtStarter.getString("details.port_http"), Integer.toString(dev.getPort()), 1, Branding.COLORS.get("FG2")));
        // The cache is cleared before the view returns to the previous card, so that card is built
        // after the clear has finished.
        panel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                ProductLoader.clearCache(dev);
                owner.showPreviousCard();
            }
        }));
    }

    /**
     * This device type offers no tests: no rows are added, and null is returned in place of a
     * ProductLoader.
     */
    @Override
    ProductLoader initDeviceTests(JPanel panel, Device device, StarterPanel owner) {
        return null;
    }
}
