/*
 * Builds the rows of the device list and detail panels for one device type. initDevice adds a name
 * row and a details link. When the device cannot be reached it stops with a fixed message;
 * otherwise it adds a start heading, four applet rows that each open the PanelStartApplet card,
 * and two rows that open pages in the browser. initDeviceDetails lists name, serial number,
 * firmware and host with no clickable rows, and initDeviceTests supplies no loader. Every click
 * handler captures the dev and owner parameters, which is why they are declared final.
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
import de.pelravan.starter.versions.EvbeLor1Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Four applet rows, each started through EvbeLor1Loader, plus two browser rows that both force
 * plain HTTP.
 */
public class Epv1V0317 extends DevicePanelFactory
{
	@Override
	void initDevice(final JPanel panel, final Device dev, final StarterPanel owner)
    {
        panel.add(new ContentRow(dev.getName()+" ("+dev.getSernr()+")"));
        panel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
            }
        }));

        // Only the name and details rows are added for an unreachable device, so its detail card
        // stays reachable while every start row is left out.
        if(!dev.isReachable()){
            panel.add(new ContentRow("Unable to connect to device"));

            return;
        }

        panel.add(new ContentRow(BtStarter.getString("device.start")));

        panel.add(new ContentRow(BtStarter.getString("device.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                // Each click builds a new EvbeLor1Loader. The rows differ only in the last string:
                // "visualisation", "editor", "jobs" or "wap".
                owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev,
                        new EvbeLor1Loader(dev),
                        "visualisation"));
            }
        }));

        panel.add(new ContentRow(BtStarter.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev,
                        new EvbeLor1Loader(dev),
                        "editor"));
            }
        }));

        // This label and the WAP label below are literal text, not looked up through
        // BtStarter.getString like the other row labels.
        panel.add(new ContentRow("DIENSTE", 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev,
                        new EvbeLor1Loader(dev),
                        "jobs"));
            }
        }));

        panel.add(new ContentRow("WAP", 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev,
                        new EvbeLor1Loader(dev),
                        "wap"));
            }
        }));

        panel.add(new ContentRow(BtStarter.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                // Opens /cfg/main.php on the device in the browser rather than as an applet; the
                // third argument is passed as null.
                tryStartBrowserForDevice(dev, "/cfg/main.php", null, SupportedProtocolScheme.HTTP);
            }
        }));

        panel.add(new ContentRow(BtStarter.getString("device.open_in_browser"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                // Same browser call as the configuration row, but with an empty path instead of a
                // page.
                tryStartBrowserForDevice(dev, "", null, SupportedProtocolScheme.HTTP);
            }
        }));
    }

	@Override
    void initDeviceDetails(JPanel panel, Device device, StarterPanel owner)
    {
        // The detail card holds only these four rows, and none of them is clickable.
        panel.add(new ContentRow(device.getName()));
        panel.add(new PropertyRow(BtStarter.getString("details.sernr"), device.getSernr(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.getString("details.firmware"), device.getVersion(), 1, Branding.COLORS.get("FG2")));
        panel.add(new PropertyRow(BtStarter.getString("details.host"), device.getHost(), 1, Branding.COLORS.get("FG2")));
    }

	@Override
	ProductLoader initDeviceTests(final JPanel content, final Device device, final StarterPanel owner)
	{
		// Returns null, so no ProductLoader is handed back for device tests.
		return null;
	}

}
