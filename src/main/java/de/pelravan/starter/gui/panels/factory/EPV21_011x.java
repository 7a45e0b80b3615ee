/*
 * Builds the device list and details rows for a Device inside a caller-supplied JPanel. Each
 * clickable row is wired either to a card switch on the owning StarterPanel or to a browser launch
 * on the device's host and port. Applet rows pass a new EvbeLor21Loader with a mode constant,
 * while two rows open web pages through the inherited startBrowser. The details list shows
 * connection properties and offers cache clearing and a link to the autostart card.
 * initDeviceTests adds nothing and returns null.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceAutostart;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelStartApplet;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.EvbeLor21Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * This Class builds a Panel for evbeLor Version 2.1 .
 */
public class EPV21_011x extends DevicePanelFactory {

	@Override
	void initDevice(JPanel container, Device dev, StarterPanel owner) {
			
		// Header in the form "name (sernr)"; the details link below it is added before the
		// reachability check, so it survives an unreachable device.
		container.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		
		container.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			};
		}));
		
		// For an unreachable device the method returns here, leaving only the header, the details
		// link and this notice.
		if (!dev.isReachable()) {
			container.add(new ContentRow("Unable to connect to device"));
			return;
		}

		
		container.add(new ContentRow(BtStarter.res.getString("device.start")));

		container.add(new ContentRow(BtStarter.res.getString("device.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				// Applet cards get a new EvbeLor21Loader on each click; the mode constant picks
				// the applet.
				owner.showCard(PanelStartApplet.PANEL_KEY,dev,new EvbeLor21Loader(dev),EvbeLor21Loader.VISUALISATION);
			};
		}));
		container.add(new ContentRow(BtStarter.res.getString("device.ajax"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web/visu/index.php",dev);
			};
		}));
		container.add(new ContentRow(BtStarter.res.getString("device.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web/hic/index.php",dev);
			};
		}));
		container.add(new ContentRow(BtStarter.res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev),EvbeLor21Loader.EDITOR);
			};
		}));
		container.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				// Configuration opens as an applet card in CONFIGTOOL mode, not as a browser page.
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev),EvbeLor21Loader.CONFIGTOOL);
			};
		}));
	}

	@Override
	void initDeviceDetails(JPanel container, final Device dev,final StarterPanel owner) {
		container.add(new ContentRow(dev.getName()));
		container.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		container.add(new PropertyRow(BtStarter.res.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		container.add(new PropertyRow(BtStarter.res.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if (dev.getNetmask() != null && !"0.0.0.0".equals(dev.getNetmask())) {
			container.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}
		// The int port is turned into text with Integer.toString before it becomes a property
		// value.
		container.add(new PropertyRow(BtStarter.res.getString("details.port_http"), Integer.toString(dev.getPort()), 1, Branding.COLORS.get("FG2")));
		
		// Uses the shorter ContentRow constructor, without the indent level and FG2 colour given
		// to the property rows above.
		container.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent pE) {
				// clear cache, then return to previous card
				ProductLoader.clearCache(dev);
				owner.showPreviousCard();
			}
		}));
		
		container.add(new ContentRow(BtStarter.res.getString("details.setupAutostart"),new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				// Switches to the autostart card for this device; unlike the cache row, it does
				// not go back to the previous card.
				owner.showCard(PanelDeviceAutostart.PANEL_KEY, dev);
 			};
		}));
	}

	@Override
	ProductLoader initDeviceTests(JPanel container, Device device, StarterPanel parent) {
		// No rows are added and null is returned in place of a ProductLoader.
		return null;
	}

}
