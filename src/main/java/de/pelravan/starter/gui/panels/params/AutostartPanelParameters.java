/*
 * Holds an optional array of autostart devices; a null array, as from the no-arg constructor,
 * reads back as empty.
 */
package de.pelravan.starter.gui.panels.params;

import de.pelravan.starter.model.Device;

import java.util.Optional;

public class AutostartPanelParameters extends AbstractPanelParameters {

	private Device[] autostartDevices;
	public AutostartPanelParameters() {
		this.autostartDevices = null;
	}
	
	public AutostartPanelParameters(Device[] autostartDevices) {
		this.autostartDevices = autostartDevices;
	}

	/**
	 * An empty but non-null array yields a present Optional, not an empty one.
	 */
	public Optional<Device[]> getAutostartDevices() {
		return Optional.ofNullable(autostartDevices);
	}

	public void setAutostartDevices(Device[] autostartDevices) {
		this.autostartDevices = autostartDevices;
	}
	
	
}
