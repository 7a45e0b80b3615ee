package de.evbelor.net.mcast.packets.v2;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The body of a v2 datagram (the header is described in EpDatagram). A beacon body (hCommand 2)
 * holds, big-endian:
 *
 * <pre>
 * 0-3    bSernr: the ten digits of the serial number "BT" + 10 digits, as unsigned 32-bit number
 * 4-5    bPortHttp: the HTTP port, unsigned
 * 6-     bName, then bVersion: each one length byte and that many bytes of UTF-8
 * </pre>
 *
 * The bodies of other commands have no properties; JSON bodies are BodyJSON.
 */
public class Body {

	private final byte[] bytes;
	private final Map<String, Object> properties = new HashMap<>();

	Body(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Reads the body of a datagram with this command. A beacon body cut short or with bytes left
	 * over throws.
	 */
	static Body read(short command, byte[] bytes) {
		if (command == EpDatagram.CMD_JSON) {
			return new BodyJSON(bytes);
		}
		Body body = new Body(bytes);
		if (command == EpDatagram.CMD_BEACON) {
			ByteBuffer buf = ByteBuffer.wrap(bytes);
			body.properties.put("bSernr", buf.getInt());
			body.properties.put("bPortHttp", buf.getShort());
			body.properties.put("bName", getText(buf));
			body.properties.put("bVersion", getText(buf));
			if (buf.hasRemaining()) {
				throw new IllegalArgumentException("beacon body too long");
			}
		}
		return body;
	}

	static Body getBeaconBody(int sernr, short portHttp, String name, String version) {
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		byte[] v = version.getBytes(StandardCharsets.UTF_8);
		ByteBuffer buf = ByteBuffer.allocate(8 + n.length + v.length);
		buf.putInt(sernr).putShort(portHttp).put((byte) n.length).put(n).put((byte) v.length).put(v);
		return read(EpDatagram.CMD_BEACON, buf.array());
	}

	private static String getText(ByteBuffer buf) {
		byte[] b = new byte[buf.get() & 0xff];
		buf.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	byte[] getBytes() {
		return bytes;
	}

	public int getPropertyInteger(String name) {
		return (Integer) properties.get(name);
	}

	public short getPropertyShort(String name) {
		return (Short) properties.get(name);
	}

	public String getPropertyString(String name) {
		return (String) properties.get(name);
	}
}
