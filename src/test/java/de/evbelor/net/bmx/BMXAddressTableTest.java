/*
 * Feeds telegram packets straight into BrabeNix.parsePacket, with no socket, and checks the
 * address table built from them. Per address the table keeps the telegram with the latest date,
 * not the last one to arrive. It counts as complete once a telegram for address 0 arrives.
 */
package de.evbelor.net.bmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.bmx.BMXPackets;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class BMXAddressTableTest {

	@Test
	public void theTableKeepsTheNewestValuePerAddressAndEndsAtTheMarker() {
		// No socket is opened; the connection is set online and its address table enabled before
		// any packet is parsed.
		BrabeNix con = new BrabeNix("127.0.0.1", 1, "table", 0, null);
		con.setOnline(true);
		con.enableAdressTable();
		con.parsePacket(telegram(6, 0x0a03, 2.0, 0x21, 1), 34);
		// Date 1.0 is older than the 2.0 already stored, so 0x0a03 keeps value 1 from the first
		// telegram, as the assertion below shows.
		con.parsePacket(telegram(6, 0x0a03, 1.0, 0x21, 2), 34);
		con.parsePacket(telegram(6, 0x0a04, 1.0, 0x61, 5), 34);
		// This telegram has command 4 and does not replace the entry even though its date 3.0 is
		// later, so 0x0a04 keeps value 5.
		con.parsePacket(telegram(4, 0x0a04, 3.0, 0x01, 0), 34);
		assertFalse(con.addressTableIsCompleted());

		// The address-0 telegram marks the end and is not stored, which leaves 2 entries.
		con.parsePacket(telegram(6, 0, 0.0, 0, 0), 34);
		assertTrue(con.addressTableIsCompleted());
		assertEquals(2, con.getAddressTable().getCompleteTable().length);
		assertEquals(1, con.getTelegramForAddress(0x0a03).getValue()[0]);
		assertEquals(5, con.getTelegramForAddress(0x0a04).getValue()[0]);
	}

	/** a telegram packet of one value byte */
	static byte[] telegram(int command, int address, double date, int status, int value) {
		// The command is the packet's low byte at index 2, and the date is a little-endian double
		// at offset 8; both are overwritten in the built telegram.
		byte[] p = BMXPackets.constructTelegram(address, 0, status, new byte[] { (byte) value });
		p[2] = (byte) command;
		ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN).putDouble(8, date);
		return p;
	}
}
