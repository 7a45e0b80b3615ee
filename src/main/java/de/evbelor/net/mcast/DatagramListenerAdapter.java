/*
 * Gives each DatagramListener method an empty body. The class is abstract, so it is only used
 * through subclasses that override the packets they need.
 */
package de.evbelor.net.mcast;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.net.InetAddress;

/**
 * A DatagramListener that ignores everything; subclasses override what they need.
 */
public abstract class DatagramListenerAdapter implements DatagramListener {

	@Override
	public void receivedJSON(EpDatagram datagram, InetAddress src, int srcPort) {
	}

	@Override
	public void receivedConfig(EpDatagram datagram, InetAddress src, int srcPort) {
	}

	/**
	 * There are two beacon overloads, one for each protocol version; overriding only one leaves
	 * the other version's beacons ignored.
	 */
	@Override
	public void receivedBeacon(EpDatagram datagram) {
	}

	@Override
	public void receivedBeacon(Beacon beacon) {
	}
}
