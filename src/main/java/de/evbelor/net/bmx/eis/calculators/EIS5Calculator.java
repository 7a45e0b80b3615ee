/*
 * Converts between Double values, their text and the two-byte EIS 5 form, with EISGenerator doing
 * the encoding: a sign bit, a four-bit exponent and an eleven-bit mantissa counted in hundredths.
 * The double overload boxes its argument so it passes the same Double check.
 */
package de.evbelor.net.bmx.eis.calculators;

import de.evbelor.net.bmx.eis.EISGenerator;

/**
 * Calculator for EIS 5 conversions
 */
public class EIS5Calculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        return getBytesForValue(Double.valueOf(value));
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        // Only Double is accepted, so an Integer such as 21 is rejected here even though it is
        // numeric.
        if (!(value instanceof Double)) {
            throw new IllegalArgumentException("Expected Double for EIS 5, got: "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        double dblVal = ((Double) value);
        // Magnitudes above 20.47 are halved until they fit. For 21.0 that gives 10.5 with exponent
        // 1 and mantissa 1050, encoded as 0x0C 0x1A. Digits beyond hundredths are truncated.
        return EISGenerator.eis5ToByte(dblVal);
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // The value is mantissa × 0.01 × 2^exponent, so 0x0C 0x1A gives 1050 × 0.01 × 2 = 21.0.
        return EISGenerator.byteToEis5(bytes);
    }

    @Override
    public String getStringForValue(Object value) {
        if (!(value instanceof Double)) {
            throw new IllegalArgumentException("Value must be a Double object for EIS 5");
        }
        return ((Double) value).toString();
    }

    @Override
    public Object getValueForString(String string) {
        return Double.valueOf(string);
    }

}
