/*
 * Builds the Swing rows for one device type's cards: the start menu, the read-only details list,
 * and an empty test hook. Each click handler changes the owner's visible card or opens a browser,
 * using the Device captured as a final parameter. Applets start on the PanelStartApplet card with
 * a new EvbeLor21Loader and a constant that picks the applet. Web pages are addressed through
 * index.php under the device's host and HTTP port.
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
 * Panel factory for this device type. Applets load through EvbeLor21Loader, and web pages open on
 * the device's HTTP port.
 */
public class IPC_R4 extends DevicePanelFactory {

	/**
	 * The title and details link are added first, so they appear even for an unreachable device;
	 * everything after the reachability check is a launch action.
	 */
	@Override
	void initDevice(JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		panel.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			}
		}));

		// An unreachable device gets a fixed English message instead of a resource string, and the
		// method returns before any launch row is added.
		if ( !dev.isReachable() ) {
			panel.add(new ContentRow("Unable to connect to device"));
			return;
		}

		panel.add(new ContentRow(BtStarter.res.getString("device.start")));
		panel.add(new ContentRow(BtStarter.res.getString("device.ipc.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A fresh loader is created on each click; the constant passed with it selects
				// which applet the start card runs.
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev), EvbeLor21Loader.VISUALISATION);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.ipc.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web/visu/index.php", dev);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.ipc.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web/ipcm/index.php", dev);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev), EvbeLor21Loader.EDITOR);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev), EvbeLor21Loader.CONFIGTOOL);
			}
		}));
	}

	/**
	 * Only reads the Device getters, so the rows show the values as they were when the card was
	 * built.
	 */
	@Override
	void initDeviceDetails(JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName()));
		panel.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if ( dev.getNetmask() != null && !"0.0.0.0".equals(dev.getNetmask()) )
			panel.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.port_http"), Integer.toString(dev.getPort()), 1, Branding.COLORS.get("FG2")));

		panel.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clears the loader cache for this device before leaving, so the previous card is
				// shown only after the clear has returned.
				ProductLoader.clearCache(dev);
				owner.showPreviousCard();
			}
		}));
	}

	/**
	 * Null tells the base factory that this device type has no configuration tests and starts no
	 * loader.
	 */
	@Override
	ProductLoader initDeviceTests(JPanel panel, final Device dev, final StarterPanel owner) {
		return null;
	}
}
