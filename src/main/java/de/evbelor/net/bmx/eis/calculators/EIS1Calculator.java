/*
 * Converts between Integer values, their decimal text and a single bit carried in the lowest bit
 * of one byte; the double overload truncates and reuses the Object overload, which keeps only that
 * bit without any range check.
 */
package de.evbelor.net.bmx.eis.calculators;

/**
 * Calculator for EIS 1 conversions
 */
public class EIS1Calculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        return getBytesForValue(Integer.valueOf((int) value));
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Expected Integer for EIS 1, got: "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        int intVal = ((Integer) value);
        byte[] bval = new byte[1];
        // Only bit 0 survives, so 2 encodes as 0 and 3 encodes as 1.
        bval[0] = (byte) (intVal & 1);
        return bval;
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // Upper bits of the byte are ignored, so 0xFF reads as 1.
        int ret = bytes[0] & 1;
        return ret;
    }

    @Override
    public String getStringForValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Value must be an Integer object for EIS 1");
        }
        return ((Integer) value).toString();
    }

    @Override
    public Object getValueForString(String string) {
        // Any integer text is accepted here, not only "0" or "1".
        return Integer.valueOf(string);
    }

}
