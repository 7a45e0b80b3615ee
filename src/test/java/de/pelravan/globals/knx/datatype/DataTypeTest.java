/*
 * Looks data types up in the DataType registry by id and converts text to a value, the value to
 * bytes and back again. It also checks the limits each family enforces, how EIS2 keeps the sign of
 * relative values, and that a date and time decodes to the instant it was encoded from.
 */
package de.pelravan.globals.knx.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.HexUtils;

import java.util.Calendar;

import org.junit.Test;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DataTypeTest {

	/** Text to value to bytes (hex) and back to text, through the registry as callers look types up */
	private static void check(int id, String text, String hex) throws Exception {
		DataType dt = DataType.getDataType(id);
		// The type found must report the id it was looked up under, so a registry entry filed
		// under the wrong id is caught here.
		assertEquals(id, dt.getTypeIndex());
		byte[] data = dt.getData(dt.parseValue(text));
		assertEquals(hex, HexUtils.getString(data));
		assertEquals(text, dt.getValueAsString(dt.getValue(data)));
	}

	@Test
	public void theRegistryConvertsEachFamilyToBytesAndTextAndBack() throws Exception {
		check(DataType.DATATYPE_DPT_1_001, "1", "01");
		check(DataType.DATATYPE_EIS6, "50", "80");
		check(DataType.DATATYPE_EIS14s, "-5", "fb");
		check(DataType.DATATYPE_DPT_8_001, "-2", "fffe");
		check(DataType.DATATYPE_DPT_7_001, "65535", "ffff");
		// 0x0C1A splits into sign 0, exponent 1 and mantissa 1050, and 0.01 × 1050 × 2 gives 21.0.
		check(DataType.DATATYPE_EIS5, "21.0", "0c1a");
		check(DataType.DATATYPE_DPT_9_002, "-5.0", "860c");
		// DPT 12 and DPT 13 write the same four bytes, ffffffff; only the signedness differs,
		// reading them as 4294967295 or as -1.
		check(DataType.DATATYPE_DPT_12_001, "4294967295", "ffffffff");
		check(DataType.DATATYPE_DPT_13_001, "-1", "ffffffff");
		check(DataType.DATATYPE_DPT_14, "1.5", "3fc00000");
		check(DataType.DATATYPE_EIS15, "Hello", "48656c6c6f");
	}

	@Test
	public void eachFamilyKeepsValuesInItsRange() {
		// 150 is above the top of the range, so it is clamped to 100 when the last two arguments
		// are 1 and 0; with 2 as the second argument, 200 still counts as in range.
		assertEquals(Integer.valueOf(100), DataType.getEis6().getValueInRange(150, 1, 0));
		assertTrue(DataType.getEis6().isInRange(200, 2, 0));
		assertFalse(DataType.getEis6().isInRange(101, 1, 0));
		// Negative infinity is clamped to the most negative finite float.
		assertEquals(Float.valueOf(-3.4028235E38F), DataType.getEis9().getValueInRange(Float.NEGATIVE_INFINITY, 1, 0));
		// 670760.96 is 0.01 × 2047 × 2^15, the largest value the two-byte float holds, and
		// encoding a larger one gives the same value back. The lower limit is 0.01 × -2048 × 2^15
		// = -671088.64, so -671088.65 lies just below it.
		assertEquals(670760.96, DataType.getEis5().getValueInRange(1e7, 1, 0), 0);
		assertFalse(DataType.getEis5().isInRange(-671088.65, 1, 0));
		assertEquals(670760.96, DataType.getEis5().getValue(DataType.getEis5().getData(1e7)), 0);
		assertEquals(-273.0, DataType.getDataType(DataType.DATATYPE_DPT_9_001).getMinValue());
		// 0x100000000 is 2^32, one above the largest unsigned 32-bit value.
		assertFalse(DataType.getEis11u().isInRange(0x100000000L, 1, 0));
	}

	@Test
	public void eis2RelativeKeepsItsDirectionAndEis2SwitchItsType() {
		DataType rel = DataType.getDataType(DataType.DATATYPE_EIS2_rel);
		// Converting to bytes and back must keep both the step size and the direction.
		assertEquals(4, rel.getValue(rel.getData(4)));
		assertEquals(-4, rel.getValue(rel.getData(-4)));
		DataType sw = DataType.getDataType(DataType.DATATYPE_EIS2_switch);
		assertSame(sw, DataType.getDataType(sw.getTypeIndex()));
	}

	@Test
	public void aDateTimeDecodesToTheInstantItWasEncodedFrom() {
		DataType dt = DataType.getDataType(DataType.DATATYPE_DPT_19_001);
		// two Fridays in different weeks of the month, so one lies in another week than today
		for (int day : new int[] { 1, 29 }) {
			Calendar c = Calendar.getInstance();
			// Clearing first sets the milliseconds to zero, which the exact comparison of getTime
			// would otherwise include.
			c.clear();
			c.set(2024, Calendar.MARCH, day, 12, 30, 15);
			assertEquals(c.getTime(), ((Calendar) dt.getValue(dt.getData(c))).getTime());
		}
	}
}
