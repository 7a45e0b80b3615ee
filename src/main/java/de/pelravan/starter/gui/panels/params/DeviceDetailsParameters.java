/*
 * Carries the device whose details card is shown; both factories build it from the device behind
 * their details row.
 */
package de.pelravan.starter.gui.panels.params;

import de.pelravan.starter.model.Device;

import java.util.Optional;

public class DeviceDetailsParameters extends AbstractPanelParameters {

	private Device device;

	public DeviceDetailsParameters(Device device) {
		this.device = device;
	}

	public DeviceDetailsParameters() {
		this.device = null;
	}

	public Optional<Device> getDevice() {
		return Optional.ofNullable(device);
	}

	public void setDevice(Device device) {
		this.device = device;
	}

}
