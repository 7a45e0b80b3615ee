/*
 * Base type storing the v1 header for parsed packets such as Beacon, returned by getHeader.
 */
package de.evbelor.net.mcast.packets.v1;

public abstract class BasicDatagram {

	protected DatagramHeader header;

	protected BasicDatagram(DatagramHeader header) {
		super();
		this.header = header;
	}

	public DatagramHeader getHeader() {
		return header;
	}
}
