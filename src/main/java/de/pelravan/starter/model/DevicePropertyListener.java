package de.pelravan.starter.model;

import java.util.EventListener;

/**
 * Told when the properties of a remembered device were refreshed.
 */
public interface DevicePropertyListener extends EventListener {

	void devicePropertyChanged(Device dev);
}
