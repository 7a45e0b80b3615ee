/*
 * Builds the device list entry for these firmware devices. Actions for a reachable device are
 * grouped under three headings: browser visualisations, plugin launchers and configuration tools.
 * Some rows open device web pages through a URL built from the device host and port. Other rows
 * switch the owner to the applet card with a fresh EvbeLor3Loader and a mode constant. The details
 * card and test rows are inherited, as is startBrowser.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelStartApplet;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.EvbeLor3Loader;
import de.evbelor.utils.BrowserLauncher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JPanel;

public class EPV3_33x extends EPV3_3xx {
	
	/**
	 * Rebuilds the whole entry rather than calling super, so this list replaces whatever the
	 * inherited initDevice would add.
	 */
	@Override void initDevice(JPanel jpDevice, final Device dev, final StarterPanel owner) {
		jpDevice.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		jpDevice.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override public void mouseClicked(MouseEvent e) {owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);}
		} ));
		// An unreachable device shows only the header, the details row and the unable-to-connect
		// text.
		if (dev.isReachable()) {
			// visualisations
			jpDevice.add(new ContentRow(BtStarter.res.getString("device.visualisations")));
	        jpDevice.add(new ContentRow(BtStarter.res.getString("device.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
	    		@Override public void mouseClicked(MouseEvent e) {
	    			try {
	    				BrowserLauncher.openURL("http://" + dev.getHost() + ":" + dev.getPort() + "/web.visu/");
					} catch (IOException e1) {e1.printStackTrace();}
	        } } ));
	        
	        jpDevice.add(new ContentRow(BtStarter.res.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
	    		@Override public void mouseClicked(MouseEvent e) {
	    			try {
	    				// Uses the same URL pattern as the row above with the /web.cv/ path, and
	    				// handles exceptions the same way.
	    				BrowserLauncher.openURL("http://" + dev.getHost() + ":" + dev.getPort() + "/web.cv/");
					} catch (IOException e1) {e1.printStackTrace();}
	        } } ));
			// visualisations end
			
			// PelraVanPlugins
			jpDevice.add(new ContentRow(BtStarter.res.getString("device.visualisations2")));
			jpDevice.add(new ContentRow(BtStarter.res.getString("device.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override public void mouseClicked(MouseEvent e) {owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.VISUALISATION);}
			} ));
			 jpDevice.add(new ContentRow(BtStarter.res.getString("device.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
					// Unlike the two browser rows above, this row goes through the inherited
					// startBrowser, which also receives dev, rather than calling BrowserLauncher
					// directly.
					@Override public void mouseClicked(MouseEvent e) {startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web/hic/", dev);
					}
		     } ));
			 // PelraVanPlugins end
	        
			jpDevice.add(new ContentRow(BtStarter.res.getString("device.config")));
			// editor
			jpDevice.add(new ContentRow(BtStarter.res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				// The logic editor row that follows is added only when Version.isNewerOrEqual
				// accepts the firmware version against 3.5.0-pre1.
				@Override public void mouseClicked(MouseEvent e) {owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.EDITOR);}
			} ));
			// logic editor
			if (Version.isNewerOrEqual(dev.getVersion(), "3.5.0-pre1"))
				jpDevice.add(new ContentRow(BtStarter.res.getString("device.logic_editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override public void mouseClicked(MouseEvent e) {startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/logic-editor/", dev);}
			} ));
			
			// configtool
			if (!dev.isVirtualDevice() && !dev.getSernr().endsWith("5"))
				jpDevice.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			    		// The configuration row is skipped for virtual devices and for serial
			    		// numbers ending in 5. Serial 10045 hides it, while 10046 shows it on a
			    		// physical device.
			    		@Override public void mouseClicked(MouseEvent e) {
				    		owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.CONFIGTOOL);
				        }
			} ));
		} else
			jpDevice.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
	}

}
