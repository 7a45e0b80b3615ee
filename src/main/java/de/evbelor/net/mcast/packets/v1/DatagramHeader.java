/*
 * Reads the 12-byte v1 header from a received packet: a type byte, a version byte, a little-endian
 * command and sequence number, and a six-byte MAC address. It also keeps the sender's address, and
 * dumpBytes formats the MAC as hyphen-separated hex pairs.
 */
package de.evbelor.net.mcast.packets.v1;

import java.net.DatagramPacket;
import java.net.InetAddress;

public class DatagramHeader {
	private final int version;
	private final int command;
	private final byte[] macAddress = new byte[6];
	private final InetAddress inetAddress;

	public DatagramHeader(DatagramPacket packet) {
		inetAddress = packet.getAddress();

		// Reads from index 0 of the backing array, ignoring the packet's offset and length, so the
		// caller must ensure at least 12 received bytes.
		byte[] data = packet.getData();
		@SuppressWarnings("unused")
		int type = data[0] & 0xff;
		version = data[1] & 0xff;
		// Command bytes 0x02 0x00 give 2.
		command = ((data[3] & 0xff) << 8) + (data[2] & 0xff);
		@SuppressWarnings("unused")
		int seq = ((data[5] & 0xff) << 8) + (data[4] & 0xff);
		System.arraycopy(data, 6, macAddress, 0, 6);
	}

	public int getVersion() {
		return version;
	}

	public int getCommand() {
		return command;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public byte[] getMacAddress() {
		// Returns the internal array, not a copy.
		return macAddress;
	}

	public String getMacAddressAsString() {
		return dumpBytes(macAddress);
	}

	/// * * * * * * * * * * * ***
	/// * helper functions
	/// * * * * * * * * * * * ***

	public static String dumpBytes(byte bytes[]) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i != 0) {
				sb.append("-");
			}
			// Adding 256 forces three hex digits so substring(1) keeps exactly two: 0x0A gives
			// 266, "10a", then "0a". Bytes {0x00, 0x1A, 0xFF} become "00-1a-ff".
			String s = Integer.toHexString(256 + (bytes[i] & 0xff)).substring(1);
			sb.append((s.length() < 2 ? "0" : "") + s);
		}
		return sb.toString();
	}
}
