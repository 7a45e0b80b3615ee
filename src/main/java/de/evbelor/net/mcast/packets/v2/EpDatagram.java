package de.evbelor.net.mcast.packets.v2;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A v2 multicast datagram: a 14-byte header, then the body up to the end of the packet. Numbers
 * are big-endian.
 *
 * <pre>
 * 0      0 (unused)
 * 1      2, the protocol version (1 is the packets.v1 layout)
 * 2-3    hCommand: 1 discover, 2 beacon, 4 config, 8 JSON
 * 4-5    hType: the sender's type (the starter is 64)
 * 6-9    hIP: the sender's IPv4 address, 0.0.0.0 if it names none
 * 10-13  hNetmask: its netmask, 0.0.0.0 likewise
 * 14-    body by hCommand: 2 the beacon body (see Body), 8 a JSON text (see BodyJSON), any other
 *        command's body is kept as bytes (a discover has none)
 * </pre>
 */
public class EpDatagram {

	public static final byte VERSION = 2;
	public static final short CMD_DISCOVER = 1;
	public static final short CMD_BEACON = 2;
	public static final short CMD_JSON = 8;
	private static final int HEADER_LENGTH = 14;
	private static final String NO_IP = "0.0.0.0";

	private final Header header;
	private final Body body;

	private EpDatagram(Header header, Body body) {
		this.header = header;
		this.body = body;
	}

	/**
	 * Reads a copy of the len bytes at off, so the caller may reuse its buffer. Anything that is not
	 * one whole v2 datagram throws (IllegalArgumentException, or the body's parse error).
	 */
	public EpDatagram(byte[] data, int off, int len) {
		if (len < HEADER_LENGTH || data[off + 1] != VERSION) {
			throw new IllegalArgumentException("not a v2 datagram");
		}
		ByteBuffer buf = ByteBuffer.wrap(Arrays.copyOfRange(data, off, off + len));
		buf.position(2);
		header = new Header(buf.getShort(), buf.getShort(), new byte[4], new byte[4]);
		buf.get(header.ip).get(header.netmask);
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		body = Body.read(header.command, b);
	}

	public static EpDatagram getDatagram(short command, short type, Body body) {
		return new EpDatagram(new Header(command, type, toBytes(NO_IP), toBytes(NO_IP)), body);
	}

	public static EpDatagram getDiscoverDatagram(short ownerType) {
		return getDatagram(CMD_DISCOVER, ownerType, new Body(new byte[0]));
	}

	/**
	 * The owner's own beacon, which names no address, serial number, name, version or port.
	 */
	public static EpDatagram getBeaconDatagram(short ownerType) {
		return getBeaconDatagram(ownerType, NO_IP, NO_IP, 0, "", "", (short) 0);
	}

	public static EpDatagram getBeaconDatagram(short type, String ip, String netmask, int sernr, String name, String version, short portHttp) {
		return new EpDatagram(new Header(CMD_BEACON, type, toBytes(ip), toBytes(netmask)), Body.getBeaconBody(sernr, portHttp, name, version));
	}

	public Header getHeader() {
		return header;
	}

	public Body getBody() {
		return body;
	}

	public byte[] getBytes() {
		byte[] b = body.getBytes();
		ByteBuffer buf = ByteBuffer.allocate(HEADER_LENGTH + b.length);
		buf.put((byte) 0).put(VERSION).putShort(header.command).putShort(header.type);
		return buf.put(header.ip).put(header.netmask).put(b).array();
	}

	private static byte[] toBytes(String ip) {
		String[] parts = ip.split("\\.");
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) Integer.parseInt(parts[i]);
		}
		return b;
	}

	/**
	 * The header fields by name: hCommand and hType as short, hIP and hNetmask as dotted IPv4.
	 */
	public static class Header {
		private final short command;
		private final short type;
		private final byte[] ip;
		private final byte[] netmask;

		private Header(short command, short type, byte[] ip, byte[] netmask) {
			this.command = command;
			this.type = type;
			this.ip = ip;
			this.netmask = netmask;
		}

		public short getPropertyShort(String name) {
			switch (name) {
			case "hCommand":
				return command;
			case "hType":
				return type;
			}
			throw new IllegalArgumentException("no short property " + name);
		}

		public String getPropertyIP(String name) {
			switch (name) {
			case "hIP":
				return toString(ip);
			case "hNetmask":
				return toString(netmask);
			}
			throw new IllegalArgumentException("no IP property " + name);
		}

		private static String toString(byte[] b) {
			return (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff);
		}
	}
}
