/*
 * Converts between Integer values, their decimal text and a four-byte big-endian signed integer,
 * with EISGenerator doing the byte packing; the double overload narrows to int and reuses the
 * Object overload's type check.
 */
package de.evbelor.net.bmx.eis.calculators;

import de.evbelor.net.bmx.eis.EISGenerator;

/**
 * Calculator for EIS 11 conversions
 */
public class EIS11Calculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        // Java's double-to-int cast saturates, so 5e10 becomes Integer.MAX_VALUE, while 7.8
        // truncates to 7.
        return getBytesForValue(Integer.valueOf((int) value));
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Expected Integer for EIS 11, got: "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        int intVal = ((Integer) value);
        // No clamping is needed, because every int fits the four bytes.
        return EISGenerator.eis11ToByte(intVal);
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // Bytes 0xFF 0xFF 0xFF 0xFF decode to -1, because bytes[0] lands in the sign bit.
        return EISGenerator.byteToEis11(bytes);
    }

    @Override
    public String getStringForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Value must be an Integer object for EIS 11");
        }
        return ((Integer) value).toString();
    }

    @Override
    public Object getValueForString(String string) {
        return Integer.valueOf(string);
    }

}
