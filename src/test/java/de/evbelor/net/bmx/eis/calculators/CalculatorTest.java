/*
 * Checks four EIS calculators through their common AbstractEISCalculator base. For each, the text
 * is parsed to a value and turned into bytes, and the bytes are read back to a value and printed;
 * both directions must give the paired entries.
 */
package de.evbelor.net.bmx.eis.calculators;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalculatorTest {

	@Test
	public void eachCalculatorConvertsItsTypeThroughTheCommonBase() {
		AbstractEISCalculator[] calculators = { new EIS5Calculator(), new EIS10Calculator(), new EIS1Calculator(), new EIS6Calculator() };
		String[] texts = { "21.0", "65535", "1", "50" };
		// Entries at one index belong together; for example, EIS6 turns 50 into the single byte
		// 0x80, which is 50 % of 255 (127.5) rounded up to 128.
		byte[][] bytes = { { 0x0C, 0x1A }, { -1, -1 }, { 1 }, { (byte) 0x80 } };
		for (int i = 0; i < calculators.length; i++) {
			AbstractEISCalculator c = calculators[i];
			assertArrayEquals(bytes[i], c.getBytesForValue(c.getValueForString(texts[i])));
			assertEquals(texts[i], c.getStringForValue(c.getValueForBytes(bytes[i])));
		}
	}
}
