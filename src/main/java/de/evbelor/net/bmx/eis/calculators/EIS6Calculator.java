/*
 * Converts between Integer percentages 0..100, their decimal text and one byte scaled to 0..255 by
 * EISGenerator; the double overload truncates and reuses the Object overload's type check.
 */
package de.evbelor.net.bmx.eis.calculators;

import de.evbelor.net.bmx.eis.EISGenerator;

/**
 * Calculator for EIS 6 conversions
 */
public class EIS6Calculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        return getBytesForValue(Integer.valueOf((int) value));
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Expected Integer for EIS 6, got: "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        int intVal = ((Integer) value);
        // Clamping is enabled, so 150 is treated as 100. Scaling uses round(value × 255 / 100), so
        // 50 becomes round(127.5) = 128.
        return EISGenerator.eis6ToByte(intVal, true);
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // Dividing by 2.55 and rounding undoes the scaling: 128 gives round(50.196) = 50 and 255
        // gives 100.
        return EISGenerator.byteToEis6(bytes);
    }

    @Override
    public String getStringForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Value must be an Integer object for EIS 6");
        }
        return ((Integer) value).toString();
    }

    @Override
    public Object getValueForString(String string) {
        return Integer.valueOf(string);
    }

}
