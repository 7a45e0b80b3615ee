/*
 * Converts between Integer values, their decimal text and one unsigned byte in the range 0..255,
 * using EISGenerator for the byte form; the double overload truncates and hands off to the Object
 * overload.
 */
package de.evbelor.net.bmx.eis.calculators;

import de.evbelor.net.bmx.eis.EISGenerator;

/**
 * Calculator for EIS 14 unsigned conversions
 */
public class EIS14Calculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        // Truncation comes first, so 255.9 becomes 255 before any range check.
        return getBytesForValue(Integer.valueOf((int) value));
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Expected Integer for EIS 14u, got: "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        int intVal = ((Integer) value);

        // With clamping enabled, 300 becomes 255 and -5 becomes 0, so eis14ToByte never throws its
        // range exception from here.
        return EISGenerator.eis14ToByte(intVal, true);
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // The byte is read unsigned, so 0xC8 gives 200 rather than -56.
        return EISGenerator.byteToEis14(bytes);
    }

    @Override
    public String getStringForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Value must be an Integer object for EIS 14u");
        }
        return ((Integer) value).toString();
    }

    @Override
    public Object getValueForString(String string) {
        return Integer.valueOf(string);
    }

}
