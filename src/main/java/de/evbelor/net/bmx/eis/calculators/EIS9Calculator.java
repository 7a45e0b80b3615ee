/*
 * Converts between Double values, their text and the four-byte big-endian IEEE 754
 * single-precision bit pattern. The float bits are packed and unpacked through the same integer
 * helpers that EISGenerator uses for EIS 11.
 */
package de.evbelor.net.bmx.eis.calculators;

import de.evbelor.net.bmx.eis.EISGenerator;

/**
 * Calculator for EIS 9
 */
public class EIS9Calculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        return getBytesForValue(Double.valueOf(value));
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        if (!(value instanceof Double)) {
            throw new IllegalArgumentException("Expected Double for EIS 9, got: "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        double dblVal = (Double) value;
        // The double is narrowed to float first, so 0.1 is stored as the nearest float and reads
        // back as 0.10000000149011612.
        return EISGenerator.eis9ToByte(dblVal);
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // The four bytes are assembled big-endian into int bits, reinterpreted as a float and
        // widened to double on return.
        return EISGenerator.byteToEis9(bytes);
    }

    @Override
    public String getStringForValue(Object value) {
        if (!(value instanceof Double)) {
            throw new IllegalArgumentException("Value must be a Double object for EIS 9");
        }
        return ((Double) value).toString();
    }

    @Override
    public Object getValueForString(String string) {
        return Double.valueOf(string);
    }

}
