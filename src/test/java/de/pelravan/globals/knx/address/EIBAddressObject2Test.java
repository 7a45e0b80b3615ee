/*
 * Converts group addresses between text and int in three-level and two-level form, rejecting
 * values out of range. It also checks that an EIBAddressObject2 tells its listener about telegrams
 * only when they are newer and for one of the object's own addresses.
 */
package de.pelravan.globals.knx.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EIBAddressObject2Test {

	@Test
	public void addressesAreParsedAndFormattedInTwoAndThreeLevels() {
		// 1/2/255 is 1 × 2048 + 2 × 256 + 255 = 2815; in two-level form the last part takes both
		// low parts, so 1 × 2048 + 767 gives the same 2815.
		assertEquals(2815, EIBAddress2.getAddress("1/2/255").getIntAddress());
		assertEquals(2815, EIBAddress2.getAddress("1/767").getIntAddress());
		// A middle group of 8 does not fit the range 0 to 7, and the all-zero address is refused
		// as well; both give null.
		assertNull(EIBAddress2.getAddress("1/8/0"));
		assertNull(EIBAddress2.getAddress("0/0/0"));
		assertEquals("1/2/255", EIBAddress2.getAddress(2815).getStrAddress());
		// The address format is global state, so the finally block restores three-level form for
		// the tests that follow.
		EIBAddressFormat.setAddressFormat(EIBAddressFormat.ADDRESS_FORMAT_2);
		try {
			assertEquals("1/767", EIBAddress2.getAddress(2815).getStrAddress());
		} finally {
			EIBAddressFormat.setAddressFormat(EIBAddressFormat.ADDRESS_FORMAT_3);
		}
		assertEquals("1/2/3(1/2/4,1/2/5)", new EIBAddressObject2("1/2/3(1/2/4,1/2/5)").getAddressObjectAsString());
	}

	@Test
	public void listenersHearOfNewerValuesOfTheObjectsAddresses() {
		EIBAddressObject2 object = new EIBAddressObject2("1/2/3(1/2/4)");
		List<EIBAddressObject2> updates = new ArrayList<>();
		object.addEIBAddressListener2(updates::add);
		int address = EIBAddress2.getAddress("1/2/4").getIntAddress();
		object.newTelegram(telegram(address, 2.0, 0x21));
		object.newTelegram(telegram(address, 1.0, 0x21));
		object.newTelegram(telegram(address, 3.0, 0x01));
		// Only the first telegram reaches the listener: the second is older, the third has status
		// 0x01 and the fourth is for another address. The stored telegram therefore keeps the date
		// 2.0.
		object.newTelegram(telegram(address + 1, 3.0, 0x21));
		assertEquals(1, updates.size());
		assertEquals(2.0, object.getLastTelegram().getDate(), 0);
	}

	private static BMXTelegram telegram(int address, double date, int status) {
		byte[] p = BMXPackets.constructTelegram(address, 0, status, new byte[] { 1 });
		// Writes the date as a little-endian double at byte offset 8 of the packet, replacing what
		// constructTelegram put there.
		ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN).putDouble(8, date);
		return new BMXTelegram(p);
	}
}
