/*
 * Fills the start and details panels for one device family. Each applet row asks the owner to show
 * the applet card with a fresh EvbeLor21Loader and an applet constant, and no test panel is built.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelStartApplet;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.EvbeLor21Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Builds the panels for IPC_R1 devices. Every applet is started through EvbeLor21Loader.
 */
public class IPC_R1 extends DevicePanelFactory {

	/**
	 * The title and details link come first, so an unreachable device can still reach its details;
	 * the early return then skips the three applet rows.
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
            // Unlike the resource-based labels around it, this message is a fixed English string.
            panel.add(new ContentRow("Unable to connect to device"));
            return;
        }
        
        panel.add(new ContentRow(BtStarter.res.getString("device.start")));
        panel.add(new ContentRow(BtStarter.res.getString("device.ipc.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev), EvbeLor21Loader.VISUALISATION);
            };
        }));
        panel.add(new ContentRow(BtStarter.res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev), EvbeLor21Loader.EDITOR);
            };
        }));
        panel.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // This row uses the IPC_R1-specific configuration constant. As with the other
                // rows, each click builds a new loader.
                owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev), EvbeLor21Loader.CONFIGTOOL_IPC_R1);
            };
        }));
    
	}

	/**
	 * Unlike the IIPC_3xx details panel, the clear-cache row is added unconditionally, regardless
	 * of the caching setting or cached jars. There are also no settings, test, autostart or
	 * credentials rows.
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
        panel.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
        		ProductLoader.clearCache(dev);
        		owner.showPreviousCard();
            };
        }));
    
	}

	/**
	 * Adds nothing to the panel and returns null instead of a loader.
	 */
	@Override
	ProductLoader initDeviceTests(JPanel panel, Device device, StarterPanel owner) {
		// no tests for this device
		return null;
	}

}
