/*
 * Parses a v1 beacon body, reading fixed little-endian fields at offsets from a start index once
 * in the constructor. The caller passes the header and an array holding at least index plus 93
 * bytes; a shorter array throws ArrayIndexOutOfBoundsException. Accessors then format the serial
 * number, version and a display string from the stored fields.
 */
package de.evbelor.net.mcast.packets.v1;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Beacon extends BasicDatagram {

	public static final int VS_MAJOR = 0;
	public static final int VS_MINOR = 1;
	public static final int VS_MICRO = 2;
	public static final int VS_PRE = 3;

	private final int sernr;
	private final int type;
	private final int eibSysID;
	private final String eibAddress;
	private final String name;
	private final String build;
	private InetAddress inetAdress;

	private final int[] version = new int[4];

	/**
	 * Layout from index: serial 0-3, type 4-5, system id 6-7, address 8-9, name 10-40, IP 42-45,
	 * four version ints 46-61, build 62-92; byte 41 is not read.
	 */
	public Beacon(DatagramHeader header, byte[] bytes, int index) {
		super(header);

		sernr = getInt(bytes, index + 0);
		// Shorts are sign-extended into the int fields: bytes 0x00 0x80 give -32768.
		type = getShort(bytes, index + 4);
		eibSysID = getShort(bytes, index + 6);

		// The byte at index+9 splits into two nibbles, then index+8 follows as a whole byte: 0x11
		// and 0x05 give "1.1.5".
		eibAddress = ((bytes[index + 9] & 0xf0) >> 4) + "." + (bytes[index + 9] & 0x0f) + "." + (bytes[index + 8] & 0xff);

		name = getString(bytes, index + 10, 31);

		byte[] b = { bytes[index + 42], bytes[index + 43], bytes[index + 44], bytes[index + 45] };

		version[VS_MAJOR] = getInt(bytes, index + 46);
		version[VS_MINOR] = getInt(bytes, index + 50);
		version[VS_MICRO] = getInt(bytes, index + 54);
		version[VS_PRE] = getInt(bytes, index + 58);
		try {
			// getByAddress throws only for an illegal length, and four bytes always form a valid
			// IPv4 address, so the catch is not reached.
			inetAdress = InetAddress.getByAddress(b);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		build = getString(bytes, index + 62, 31);
	}

	public int getSerialNr() {
		return sernr;
	}

	public String getSerialNrString() {
		// Zero-padded to ten digits: 42 gives "BT0000000042". Read unsigned, so 2210000020 stays
		// positive.
		NumberFormat n = new DecimalFormat("0000000000");
		return "BT" + n.format(Integer.toUnsignedLong(getSerialNr()));
	}

	public int getType() {
		return type;
	}

	public int getEibSysId() {
		return eibSysID;
	}

	public String getEibAddress() {
		return eibAddress;
	}

	public String getName() {
		return name;
	}

	public String getBuild() {
		return build;
	}

	public InetAddress getInetAddress() {
		return inetAdress;
	}

	public int[] getVersion() {
		// Returns the internal array itself, so a caller's changes alter this beacon.
		return version;
	}

	public int getVersion(int i) {
		return version[i];
	}

	public String getCompleteVersion() {
		// Versions {1, 2, 3, 0} give "1.2.3", and {1, 2, 3, 4} give "1.2.3-pre4".
		return getVersion(VS_MAJOR) + "." + getVersion(VS_MINOR) + "." + getVersion(VS_MICRO) + (getVersion(VS_PRE) == 0 ? "" : "-pre" + getVersion(VS_PRE));
	}

	@Override
	public String toString() {
		return name + " (" + getSerialNrString() + ")";
	}

	// *****************************
	// * Helper Funktions
	// *****************************
	public String getString(byte[] bytes, int i, int length) {
		// Reads at most length bytes, stops at the first zero byte, and maps each byte to the char
		// with the same unsigned value, as ISO-8859-1 does.
		StringBuilder sb = new StringBuilder(31);
		for (int j = 0; j < length; j++) {
			if (bytes[i + j] == 0) {
				break;
			}
			sb.append((char) (bytes[i + j] & 0xff));
		}
		return sb.toString();
	}

	public int getInt(byte b[], int i) {
		// Little-endian: bytes 2A 00 00 00 give 42, and the top bit of b[i + 3] becomes the sign
		// bit.
		return ((b[i + 3] & 0xff) << 24) + ((b[i + 2] & 0xff) << 16) + ((b[i + 1] & 0xff) << 8) + (b[i] & 0xff);
	}

	public short getShort(byte b[], int i) {
		return (short) (((b[i + 1] & 0xff) << 8) + (b[i] & 0xff));
	}
}
