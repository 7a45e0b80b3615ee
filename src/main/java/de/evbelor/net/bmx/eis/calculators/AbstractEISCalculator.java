package de.evbelor.net.bmx.eis.calculators;

/**
 * Base of the calculators: converts the value of one EIS type to its bytes and back, and to and
 * from text.
 */
public abstract class AbstractEISCalculator {

    public abstract byte[] getBytesForValue(double value);

    public abstract byte[] getBytesForValue(Object value);

    public abstract Object getValueForBytes(byte[] bytes);

    public abstract String getStringForValue(Object value);

    public abstract Object getValueForString(String string);
}
