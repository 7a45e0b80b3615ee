/*
 * Carries one device for a per-device autostart card; getDevice is empty when none was given or
 * null was set.
 */
package de.pelravan.starter.gui.panels.params;

import de.pelravan.starter.model.Device;

import java.util.Optional;

public class DeviceAutostartPanelParameters extends AbstractPanelParameters {

	private Device device;
	
	public DeviceAutostartPanelParameters() {
		this.device = null;
	}
	
	public DeviceAutostartPanelParameters(Device device) {
		this.device = device;
	}

	public Optional<Device> getDevice() {
		return Optional.ofNullable(device);
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	
}
