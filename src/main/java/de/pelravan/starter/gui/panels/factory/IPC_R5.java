/*
 * Produces the rows of the start menu, details list and test hook for a device whose applets load
 * through EvbeLor3Loader. The start menu adds a title and details link, stops with a localized
 * message when the device is unreachable, and otherwise adds applet rows and browser rows. Applet
 * rows switch the owner to the PanelStartApplet card with a new loader and an applet constant.
 * Browser rows pass a directory URL built from host and HTTP port to startBrowser. IPC_R8 extends
 * this class and calls initDeviceDetails through super, so changes to it also change that card.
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
import de.pelravan.starter.versions.EvbeLor3Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Same layout as the R4 factory, but applets load through EvbeLor3Loader and the web pages are
 * addressed as directories, not index.php files. IPC_R8 reuses initDeviceDetails from here.
 */
public class IPC_R5 extends DevicePanelFactory {

	/**
	 * Row order matters: title, details link, then either the unreachable message or the "start"
	 * heading followed by the launch rows.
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

		// Returning here keeps every launch row off the card when the device cannot be reached;
		// only the details link stays usable.
		if ( !dev.isReachable() ) {
			panel.add(new ContentRow(BtStarter.res.getString("device.unable_to_connect")));
			return;
		}

		panel.add(new ContentRow(BtStarter.res.getString("device.start")));
		panel.add(new ContentRow(BtStarter.res.getString("device.ipc.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Each click builds its own EvbeLor3Loader for the captured device; VISUALISATION
				// chooses the applet shown on the start card.
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.VISUALISATION);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.ipc.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web.visu/", dev);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.ipc.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Same host and port as above, with /web/ipcm/ as the path.
				startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/web/ipcm/", dev);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Same start card and loader type as the visualisation row; only the EDITOR
				// constant differs.
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.EDITOR);
			}
		}));

		panel.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor3Loader(dev), EvbeLor3Loader.CONFIGTOOL);
			}
		}));
	}

	/**
	 * IPC_R8 calls this method first and appends its own rows after it, so the clear-cache row
	 * must stay last here to stay above those rows.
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
				// Clearing happens on the event thread inside the click handler, then the card
				// switches back.
				ProductLoader.clearCache(dev);
				owner.showPreviousCard();
			}
		}));
	}

	/**
	 * No test rows are added, and null is returned to signal that no loader is running tests.
	 */
	@Override
	ProductLoader initDeviceTests(JPanel panel, final Device dev, final StarterPanel owner) {
		return null;
	}
}
