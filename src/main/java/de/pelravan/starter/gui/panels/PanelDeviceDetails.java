/*
 * Shows a device's details view: showInfo rejects a missing device, clears the content and lets
 * DevicePanelFactory fill it with rows for that device.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.panels.factory.DevicePanelFactory;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.model.Device;

public class PanelDeviceDetails extends AbstractPanel<DeviceDetailsParameters> {

	public PanelDeviceDetails(StarterPanel owner) {
		super(owner);
		init();
	}

	@Override
	public void showInfo(DeviceDetailsParameters params) {
		Device dev = params.getDevice().orElseThrow(() -> new IllegalArgumentException("Device is required"));
		content.removeAll();
		DevicePanelFactory.getDeviceDetailsPanel(content, dev, owner);
	}
}
