/*
 * Builds the Swing cards for this device type by appending rows to the given panel, so the order
 * of the add calls is the order on screen. The summary card has a details link and, for a
 * reachable device, a configuration link that calls tryStartBrowserForDevice with
 * CVMLoader.CONFIGTOOL. The details card lists serial number, firmware, host and netmask, plus a
 * cache row and a network-settings row when their conditions hold. Clicks navigate through the
 * owning StarterPanel, which shows another card or returns to the previous one.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelDeviceSettings;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.gui.panels.params.DeviceSettingsPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Cards for this device type. It has no configuration tests.
 */
public class Ke2V100 extends DevicePanelFactory {

	/**
	 * The network settings row appears only when Version.isNewerThan reports the firmware as newer
	 * than this value.
	 */
	private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION = "1.2.1";

	@Override
	void initDevice(JPanel content, final Device dev, final StarterPanel owner) {
		// Heading in the form "name (sernr)", for example "Living (BT0100000035)".
		content.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		// Indent 1 and colour FG2 set this row apart as a link; a click opens the details card
		// with parameters for this device.
		content.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));	
			}
		}));

		// For an unreachable device the card ends here with a notice, so the details link is the
		// only action left.
		if (!dev.isReachable()) {
			content.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
			return;
		}

		// A label row with no listener, placed above the configuration link.
		content.add(new ContentRow(BtStarter.getString("device.start")));
		content.add(new ContentRow(BtStarter.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// tryStartBrowserForDevice is inherited from DevicePanelFactory; the device and
				// the tool constant are all it is given.
				tryStartBrowserForDevice(dev, CVMLoader.CONFIGTOOL);
			}
		}));
	}

	@Override
	void initDeviceDetails(final JPanel content, final Device dev, final StarterPanel owner) {
		content.add(new ContentRow(dev.getName()));				

		content.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));		
		content.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
		content.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
		if (dev.getNetmask() != null && dev.getNetmask().length() > 0 && !"0.0.0.0".equals(dev.getNetmask())) {
			content.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));				
		}
		// only given if jars are in cache
		if (ProductLoader.hasCachedJars(dev)) {
			content.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// After the cache is cleared, the details card is left, so its clear-cache row
					// is not shown again.
					ProductLoader.clearCache(dev);
					owner.showPreviousCard();
				}
			}));
		}
		// The row opens PanelDeviceSettings for this device. Firmware equal to the limit, such as
		// "1.2.1", is not newer, so it gets no row.
		if (Version.isNewerThan(dev.getVersion(), HIDE_NETWORK_SETTINGS_MAX_VERSION)) {
			content.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					owner.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
				}
			}));
		}
	}

	/**
	 * Nothing is added to content here, so this device's tests card gets no rows from this
	 * factory.
	 */
	@Override
	ProductLoader initDeviceTests(JPanel content, final Device device, final StarterPanel owner) {
		// Null means this device has no test loader.
		return null;
	}
}
