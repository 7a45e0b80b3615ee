/*
 * Converts between Integer values, their decimal text and the two-byte unsigned EIS 10 form,
 * leaving the byte work to EISGenerator; the double overload feeds the Object overload, so every
 * value passes the same Integer check.
 */
package de.evbelor.net.bmx.eis.calculators;

import de.evbelor.net.bmx.eis.EISGenerator;

/**
 * Calculator for EIS 10 conversions
 */
public class EIS10Calculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        // The cast truncates toward zero, so 3.9 becomes 3 and -2.5 becomes -2, which is then
        // clamped to 0.
        return getBytesForValue(Integer.valueOf((int) value));
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Expected Integer for EIS 10, got: "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        int intVal = ((Integer) value);
        // Out-of-range values are clamped rather than rejected: 70000 gives 0xFF 0xFF.
        return EISGenerator.eis10ToByte(intVal);
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // Reads bytes[0] as the high byte and bytes[1] as the low byte, so 0x01 0x2C gives 300.
        return EISGenerator.byteToEis10(bytes);
    }

    @Override
    public String getStringForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Value must be an Integer object for EIS 10");
        }
        return ((Integer) value).toString();
    }

    @Override
    public Object getValueForString(String string) {
        // Text that is not a decimal integer, such as "12.5", throws NumberFormatException.
        return Integer.valueOf(string);
    }

}
