package de.pelravan.starter.utils.discovery;

import de.pelravan.starter.model.Device;

import java.util.EventListener;

/**
 * Told by the DiscoveryService, on the event thread, when a search starts or stops and when a
 * device announced itself for the first time or with changed properties.
 */
public interface DiscoveryListener extends EventListener {

    void discoveryStarted();

    void discoveryStopped();

    void deviceAdded(Device dev);

    void deviceUpdated(Device dev);
}
