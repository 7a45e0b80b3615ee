/*
 * Builds the Swing rows for one device: initDevice fills the device list entry, initDeviceDetails
 * fills the details card, and initDeviceTests adds nothing. Clickable rows carry MouseAdapter
 * callbacks that capture the final dev and owner parameters and ask the StarterPanel owner to
 * switch cards. The three start rows pass an EvbeLor21Loader together with one of EvbeLor2Loader's
 * mode constants to the applet card.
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
import de.pelravan.starter.versions.EvbeLor2Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Panel factory for devices that use EvbeLor21Loader. It adds no test rows.
 */
public class EPV2_078 extends DevicePanelFactory {
	
	/**
	 * Rows are appended to jpDevice one after another. The header joins name and serial: name Hall
	 * with serial 1234 gives "Hall (1234)".
	 */
	@Override void initDevice(JPanel jpDevice, final Device dev, final StarterPanel owner) {
		jpDevice.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		// The details row is added whether or not the device is reachable, so the details card can
		// still be opened for an unreachable device.
		jpDevice.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override public void mouseClicked(MouseEvent e) {owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);}
		} ));
		// Only a reachable device gets the start heading and its three launch rows. Otherwise a
		// single row with fixed English text is added rather than a resource string.
		if (dev.isReachable()) {
			jpDevice.add(new ContentRow(BtStarter.res.getString("device.start")));
			jpDevice.add(new ContentRow(BtStarter.res.getString("device.visualisation"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				// Each click builds a fresh loader for the device. The mode constant comes from
				// EvbeLor2Loader.
				@Override public void mouseClicked(MouseEvent e) {owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev), EvbeLor2Loader.VISUALISATION);}
			} ));
			// The editor and configuration rows follow the same pattern as the visualisation row
			// and differ only in the EvbeLor2Loader mode constant they pass.
			jpDevice.add(new ContentRow(BtStarter.res.getString("device.editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
				@Override public void mouseClicked(MouseEvent e) {owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev), EvbeLor2Loader.EDITOR);}
			} ));
	        jpDevice.add(new ContentRow(BtStarter.res.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
	    		@Override public void mouseClicked(MouseEvent e) {owner.showCard(PanelStartApplet.PANEL_KEY, dev, new EvbeLor21Loader(dev), EvbeLor2Loader.CONFIGTOOL);}
	        } ));
		} else
			jpDevice.add(new ContentRow("Unable to connect to device"));
	}

	/**
	 * Fills the details card with a name header, then serial, firmware and host as property rows,
	 * an optional netmask row, and a clickable cache-clearing row.
	 */
	@Override void initDeviceDetails(JPanel jpDevice, final Device dev, final StarterPanel owner) {
		jpDevice.add(new ContentRow(dev.getName()));
		jpDevice.add(new PropertyRow(BtStarter.res.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
		jpDevice.add(new PropertyRow(BtStarter.res.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		jpDevice.add(new PropertyRow(BtStarter.res.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		// The netmask row is skipped when getNetmask returns null; the other property values are
		// passed on as returned.
		if (dev.getNetmask()!=null) jpDevice.add(new PropertyRow(BtStarter.res.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));

		jpDevice.add(new ContentRow(BtStarter.res.getString("details.clear_cache"), new MouseAdapter() {
			@Override public void mouseClicked(MouseEvent e) {
				// The cache is cleared before showPreviousCard is called, so clearing has already
				// happened by the time the previous card is shown again.
				ProductLoader.clearCache(dev);
				owner.showPreviousCard();
		}}));
	}

	/**
	 * Returns null and adds nothing to jpDevice, so this device type gets no test rows and no test
	 * loader.
	 */
	@Override ProductLoader initDeviceTests(JPanel jpDevice, Device device, StarterPanel owner) {
		return null;
	}

}
