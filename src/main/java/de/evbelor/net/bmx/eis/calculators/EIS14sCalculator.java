/*
 * Converts between Integer values, their decimal text and one signed byte in the range -128..127,
 * using EISGenerator for the byte form; the double overload truncates and then goes through the
 * Object overload's type check.
 */
package de.evbelor.net.bmx.eis.calculators;

import de.evbelor.net.bmx.eis.EISGenerator;

/**
 * Calculator for EIS 14 signed conversions
 */
public class EIS14sCalculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        // Truncation toward zero turns -3.7 into -3 before the range is applied.
        return getBytesForValue(Integer.valueOf((int) value));
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Expected Integer for EIS 14s, got: "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        int intVal = ((Integer) value);

        // Clamping is enabled, so 200 becomes 127 and -300 becomes -128 instead of raising an
        // exception.
        return EISGenerator.eis14sToByte(intVal, true);
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // The byte is sign-extended, so 0xFF gives -1 and 0x80 gives -128.
        return EISGenerator.byteToEis14s(bytes);
    }

    @Override
    public String getStringForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Value must be an Integer object for EIS 14s");
        }
        return ((Integer) value).toString();
    }

    @Override
    public Object getValueForString(String string) {
        return Integer.valueOf(string);
    }

}
