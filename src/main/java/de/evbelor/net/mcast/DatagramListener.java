package de.evbelor.net.mcast;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.net.InetAddress;
import java.util.EventListener;

/**
 * Receives what a MulticastThread hands on: v2 JSON packets (command 8) and config packets
 * (command 4) with the sender's address and port, and the beacons of both protocol versions.
 */
public interface DatagramListener extends EventListener {

	void receivedJSON(EpDatagram datagram, InetAddress src, int srcPort);

	void receivedConfig(EpDatagram datagram, InetAddress src, int srcPort);

	void receivedBeacon(EpDatagram datagram);

	void receivedBeacon(Beacon beacon);
}
