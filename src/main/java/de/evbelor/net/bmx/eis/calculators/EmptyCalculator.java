/*
 * Accepts any input without checking it and returns empty results: a zero-length byte array, an
 * empty string, or a new Object.
 */
package de.evbelor.net.bmx.eis.calculators;

/**
 * Calculator that performs no conversion and returns empty values
 */
public class EmptyCalculator extends AbstractEISCalculator {

    @Override
    public byte[] getBytesForValue(double value) {
        return new byte[0];
    }

    @Override
    public byte[] getBytesForValue(Object value) {
        return new byte[0];
    }

    @Override
    public Object getValueForBytes(byte[] bytes) {
        // An empty String is returned rather than null, so callers can use the result without a
        // null check.
        return "";
    }

    @Override
    public String getStringForValue(Object value) {
        return "";
    }

    @Override
    public Object getValueForString(String string) {
        // Each call creates a fresh Object, so two results never compare equal to each other.
        return new Object();
    }
}
