/*
 * Converts between Integer values, their decimal text and one byte, where decoding keeps only the
 * low four bits; the double overload truncates and then goes through the Object overload's type
 * check.
 */
package de.evbelor.net.bmx.eis.calculators;

/**
 * Calculator for EIS 2 conversions
 */
public class EIS2Calculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        return getBytesForValue(Integer.valueOf((int) value));
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Value must be an Integer object for EIS 2");
        }
        // The byte cast keeps the low eight bits without a range check, so 256 encodes as 0.
        return new byte[] {
            (byte) ((Integer) value).intValue()
        };
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // Masking with 0xF keeps four bits, so a byte of 0x1F written above reads back as 15.
        int ret = bytes[0] & 0xF;
        return ret;
    }

    @Override
    public String getStringForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Value must be an Integer object for EIS 2");
        }
        return ((Integer) value).toString();
    }

    @Override
    public Object getValueForString(String string) {
        return Integer.valueOf(string);
    }

}
