/*
 * Fills a caller-supplied JPanel with rows for one Device, and each clickable row carries a
 * MouseAdapter that either switches the owning StarterPanel to another card or opens a browser on
 * the device's HTTP host and port. initDevice builds the main list, including a link to the
 * details card, which initDeviceDetails fills. initDeviceTests adds nothing and returns null. The
 * listeners capture the device and owner passed in, so later clicks act on those same objects.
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
import de.pelravan.starter.versions.EvbeLor1Loader;
import de.pelravan.starter.versions.ProductLoader;
import de.evbelor.utils.BrowserLauncher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JPanel;

/**
 * This Class builds a Panel for evbeLor Version 0.3.17.
 */
public class EPV1_0317 extends DevicePanelFactory {

	@Override
	void initDevice(JPanel container, Device dev, StarterPanel owner) {
		// Header row in the form "name (sernr)"; it has no listener.
		container.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		
		// The details link is added before the reachability check, so it stays available when the
		// device cannot be reached.
		container.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			};
		}));
		
		// For an unreachable device the method stops here, showing only the header, the details
		// link and this notice.
		if (!dev.isReachable()) {
			container.add(new ContentRow("Unable to connect to device"));
			return;
		}

		// Plain section label with no listener, heading the rows that follow.
		container.add(new ContentRow(BtStarter.res.getString("device.start")));
		
		container.add(new ContentRow(BtStarter.res.getString("device.visualisation"),1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				// Each click builds a fresh EvbeLor1Loader; the last argument selects the applet
				// to start ("visualisation", "editor", "jobs" or "wap").
				owner.showCard(PanelStartApplet.PANEL_KEY, dev,new EvbeLor1Loader(dev),"visualisation");
			};
		}));
		
		container.add(new ContentRow(BtStarter.res.getString("device.editor"),1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev,new EvbeLor1Loader(dev),"editor");
			};
		}));
		
		// Dienste
		container.add(new ContentRow("DIENSTE",1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev,new EvbeLor1Loader(dev),"jobs");
			};
		}));

		// WAP
		container.add(new ContentRow("WAP",1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev,new EvbeLor1Loader(dev),"wap");
			};
		}));
		
		container.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/cfg/main.php", dev);
			};
		}));
		container.add(new ContentRow(BtStarter.res.getString("device.open_in_browser"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent pE) {
				try {
					// Opens the device root through BrowserLauncher without passing the device; an
					// IOException is only printed, so a failed launch leaves the GUI unchanged.
					BrowserLauncher.openURL("http://" + dev.getHost() + ":" + dev.getPort());
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			};
		}));
	}

	@Override
	void initDeviceDetails(JPanel container, Device device,StarterPanel parent) {
		container.add(new ContentRow(device.getName()));
		// Each PropertyRow pairs a localized label with the device's value, indented one level in
		// the FG2 colour.
		container.add(new PropertyRow(BtStarter.res.getString("details.sernr"), device.getSernr(),1, Branding.COLORS.get("FG2")));
		container.add(new PropertyRow(BtStarter.res.getString("details.firmware"), device.getVersion(), 1, Branding.COLORS.get("FG2")));
		container.add(new PropertyRow(BtStarter.res.getString("details.host"), device.getHost(),1, Branding.COLORS.get("FG2")));
	}

	@Override
	ProductLoader initDeviceTests(JPanel container, Device device, StarterPanel parent) {
		// No rows are added and null is returned as the ProductLoader.
		return null;
	}
}
