/*
 * Builds the device list and detail rows for one device type. initDevice adds name and details
 * rows and ends early with a fixed message when the device is unreachable. Otherwise it adds a
 * start heading and three rows, visualisation, editor and configuration. Each opens
 * PanelStartApplet with a new EvbeLor21Loader, a path on the device and the row's own label.
 * initDeviceDetails shows the device properties and a clear cache row, and initDeviceTests
 * supplies no loader.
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
import de.pelravan.starter.versions.EvbeLor21Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class Epv2V078 extends DevicePanelFactory
{
    @Override
    void initDevice(JPanel panel, final Device dev, final StarterPanel owner)
    {
        // The first row joins name and serial number, so a device named X with serial 123 reads X
        // (123).
        panel.add(new ContentRow(dev.getName()+" ("+dev.getSernr()+")"));
        panel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
            };
        }));

        // Everything below needs the device online; the details row above still opens for an
        // unreachable device.
        if(!dev.isReachable()){
            panel.add(new ContentRow("Unable to connect to device"));
            return;
        }

        panel.add(new ContentRow(BtStarter.getString("device.start")));

        // Kept final so the anonymous listener can capture it and pass the same label shown on the
        // row to the applet parameters.
        final String visu=BtStarter.getString("device.visualisation");
        panel.add(new ContentRow(visu, 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                // Each click builds a new EvbeLor21Loader with its server path.
                owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev,
                        new EvbeLor21Loader(dev),
                        "/bmxJava2/visu.php",
                        visu));
            }
        }));

        final String editor=BtStarter.getString("device.editor");
        panel.add(new ContentRow(editor, 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev,
                        new EvbeLor21Loader(dev),
                        "/bmxJava2/edit.php",
                        editor));
            }
        }));

        final String config=BtStarter.getString("device.configuration");
        panel.add(new ContentRow(config, 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                // Configuration starts as an applet too, from the page /config/ep2config_apl.html.
                owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev,
                        new EvbeLor21Loader(dev),
                        "/config/ep2config_apl.html",
                        config));
            }
        }));
    }

    @Override
    void initDeviceDetails(JPanel panel, final Device dev, final StarterPanel owner){
        panel.add(new ContentRow(dev.getName()));
        panel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));

        if(dev.getNetmask()!=null){
            panel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
        }

        // Always offered; a click clears the device's cache and goes back to the previous card.
        panel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                ProductLoader.clearCache(dev);
                owner.showPreviousCard();
            }
        }));
    }

    @Override
    ProductLoader initDeviceTests(final JPanel content, final Device device, final StarterPanel owner)
    {
        // Returns null, so no ProductLoader is handed back for tests.
        return null;
    }
}
