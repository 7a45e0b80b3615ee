/*
 * Builds the start and details lists for this device type. initDevice adds a header and a details
 * link and stops there for an unreachable device. Otherwise it adds three entries, each opening
 * PanelStartApplet with the device, an EvbeLor21Loader and a path on the device. The details list
 * shows fixed properties plus a clear-cache action, and initDeviceTests builds no rows.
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

/**
 * Builds the panels for this device type with EvbeLor21Loader. It offers fewer start entries than
 * the newer factory and no configuration tests.
 */
public class IpcR1 extends DevicePanelFactory {

	@Override
	void initDevice(JPanel contentPanel, final Device dev, final StarterPanel owner) {
		contentPanel.add(new ContentRow(dev.getName()+" ("+dev.getSernr()+")"));
		
		contentPanel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"),
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
					}
				}));
		
		// The unreachable row ends the list, so no start entry is offered for a device that cannot
		// be reached.
		if (!dev.isReachable()) {
			contentPanel.add(new ContentRow("Unable to connect to device"));
			return;
		}
		
		contentPanel.add(new ContentRow(BtStarter.getString("device.start")));
		
		final String visu = BtStarter.getString("device.ipc.visualisation");
		contentPanel.add(new ContentRow(visu, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Each click creates a new EvbeLor21Loader, so the three start rows never share
				// loader state.
				owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor21Loader(dev), "/bmxJava2/visu.php", visu));
			}
		}));

		final String editor = BtStarter.getString("device.editor");
		contentPanel.add(new ContentRow(editor, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The row label is also passed as the title of the start panel, as in the other
				// entries.
				owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor21Loader(dev), "/bmxJava2/edit.php", editor));
			}
		}));
		
		final String config = BtStarter.getString("device.configuration");
		contentPanel.add(new ContentRow(config, 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Unlike the two script entries above, the configuration entry points the loader
				// at an HTML page on the device.
				owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor21Loader(dev),  "/config/ep2config_apl.html", config));
			}
		}));
	}

	@Override
	void initDeviceDetails(JPanel contentPanel, final Device dev, final StarterPanel owner) {
		contentPanel.add(new ContentRow(dev.getName()));
		contentPanel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		contentPanel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		contentPanel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if (dev.getNetmask() != null && !"0.0.0.0".equals(dev.getNetmask())) {
			contentPanel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}
		contentPanel.add(new PropertyRow(BtStarter.getString("details.port_http"), Integer.toString(dev.getPort()), 1, Branding.COLORS.get("FG2")));
		// This is the only action row in the details list. It drops the cached product data, then
		// returns to the previous card.
		contentPanel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ProductLoader.clearCache(dev);
				owner.showPreviousCard();
			}
		}));
	}

	/**
	 * Adds nothing to the panel and returns null, so a caller gets no loader for a test run of
	 * this device type.
	 */
	@Override
	ProductLoader initDeviceTests(JPanel contentPanel, final Device device, final StarterPanel owner) {
		return null;
	}

}
