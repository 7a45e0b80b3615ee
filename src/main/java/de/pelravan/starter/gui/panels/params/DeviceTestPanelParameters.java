/*
 * Carries the device for a test card; getDevice wraps it in an Optional that is empty when null.
 */
package de.pelravan.starter.gui.panels.params;

import de.pelravan.starter.model.Device;

import java.util.Optional;

public class DeviceTestPanelParameters extends AbstractPanelParameters {
	private Device device;

	public DeviceTestPanelParameters() {
		this.device = null;
	}
	
	public DeviceTestPanelParameters(Device device) {
		this.device = device;
	}

	public Optional<Device> getDevice() {
		return Optional.ofNullable(device);
	}

	public void setDevice(Device device) {
		this.device = device;
	}
	
}
