/*
 * Builds a configuration request, copies its bytes into the middle of a larger buffer and reads it
 * back from there, checking the command, the invoke id, the type and the JSON fields. Then five
 * malformed byte arrays, derived from a valid beacon or the request, must each make the
 * constructor throw.
 */
package de.evbelor.net.mcast.packets.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;

import java.util.Arrays;

import org.junit.Test;

public class EpDatagramTest {

	@Test
	public void aDatagramIsReadFromACopyOfItsBytesAndBadInputThrows() {
		JsonArray keys = new JsonArray();
		keys.add("name");
		// The serial number does not fit a signed int, so the cast makes it negative, yet the JSON
		// still shows it as the unsigned decimal.
		byte[] sent = EpDatagram.getDatagram((short) 8, (short) 64, BodyJSON.getConfigurationRequest((short) 7, (int) 2210000020L, keys)).getBytes();
		byte[] buffer = new byte[1024];
		System.arraycopy(sent, 0, buffer, 3, sent.length);
		EpDatagram read = new EpDatagram(buffer, 3, sent.length);
		// The buffer is zeroed after the datagram is built, so the reads below only succeed if the
		// datagram keeps its own copy of the bytes.
		Arrays.fill(buffer, (byte) 0);
		BodyJSON body = (BodyJSON) read.getBody();
		assertTrue(body.checkCommand("getConfiguration") && body.checkInvokeId((short) 7) && body.checkType("request"));
		assertEquals("2210000020 [\"name\"] " + body.getUniquePacketNo(), body.getJSON().get("sernr") + " " + body.getJSON().get("keys") + " "
				+ body.getJSON().get("packetNo"));

		byte[] beacon = EpDatagram.getBeaconDatagram((short) 2, "127.0.0.1", "255.0.0.0", 100000035, "Hall", "3.9.0", (short) 80).getBytes();
		byte[] version1 = beacon.clone();
		version1[1] = 1;
		byte[] notJson = Arrays.copyOf(sent, 15);
		notJson[14] = '[';
		// From left to right: a beacon cut to 13 bytes, a beacon whose byte 1 says version 1, a
		// beacon one byte short, a beacon one byte long, and the request cut to 15 bytes with byte
		// 14 replaced by '['.
		for (byte[] bad : new byte[][] { Arrays.copyOf(beacon, 13), version1, Arrays.copyOf(beacon, beacon.length - 1),
				Arrays.copyOf(beacon, beacon.length + 1), notJson }) {
			assertThrows(RuntimeException.class, () -> new EpDatagram(bad, 0, bad.length));
		}
	}
}
