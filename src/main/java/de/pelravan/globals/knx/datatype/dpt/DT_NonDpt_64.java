package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.ParseException;

/**
 * <b>NON DPT</b><br>
 * <b>NON DPT 64.000</b> - dpt8byteSigned (64 bit signed)
 */
public class DT_NonDpt_64 extends DataType<Long> {

    /** Minimum value */
    private static final long MIN_VALUE = Long.MIN_VALUE;
    /** Maximum value */
    private static final long MAX_VALUE = Long.MAX_VALUE;

    /**
     * Creates a new DT_NonDpt_64 object.
     */
    public DT_NonDpt_64() {
        super(600640001, "NON DPT 64 (" + "8 Byte" + ")");
    }

    /**
     * Returns the given value as double
     *
     * @param value long value
     *
     * @return the double equivalent of the given value
     *
     * @override DataType
     */
    @Override
    public Double getDoubleValue(Long value) {
        // A long converts exactly only up to magnitude 2^53. For example, 2^53 + 1 becomes 2^53.
        return value.doubleValue();
    }

    /**
     * Returns the data value
     *
     * @param value Long value
     *
     *
     * @override DataType
     */
    @Override
    public Long getDataValue(Double value) {
        // The fraction is truncated toward zero. NaN gives 0, and values beyond the long range
        // saturate.
        return value.longValue();
    }

    /**
     * Returns the maximum value
     *
     * @return the maximal value of this DPT
     *
     * @override DataType
     */
    @Override
    public Long getMaxValue() {
        return MAX_VALUE;
    }

    /**
     * Returns the minimum value
     *
     * @return the minimal value of this DPT
     *
     * @override DataType
     */
    @Override
    public Long getMinValue() {
        return MIN_VALUE;
    }

    /**
     * Returns a processon of the given value within the scaled range
     *
     * @param value the integer to be procession
     * @param min the minimum as double
     * @param max the maximum as double
     *
     * @return the procession of the given value within the min-max range
     *
     * @override DataType<Long>
     */
    @Override
    public Long getValueInRange(Long value, double min, double max) {
        // The parent helper receives the full long range as the type's own limits.
        return super.getValueInRange(value, min, max, MIN_VALUE, MAX_VALUE);
    }

    /**
     * Indicates wether the value is within the scaled range
     *
     * @param value the value to be checked
     * @param min the minimum as double value (scale)
     * @param max the maximum as double value (scale)
     *
     * @return true if the value is within the scaled range
     *
     * @override DataType
     */
    @Override
    public boolean isInRange(Long value, double min, double max) {
        return super.isInRange(value, min, max, MIN_VALUE, MAX_VALUE);
    }

    /**
     * Returns the integer value within the min-max range
     *
     * @param value the value to be checked
     * @param min the minimum allowed value
     * @param max the maximum allowed value
     *
     * @return returns the integer value within the min-max range
     *
     * @override DataType
     */
    @Override
    public Long getValueInThisRange(Long value, double min, double max) {
        // A null value is treated as 0. Bounds beyond the long range are replaced by plus or minus
        // Long.MAX_VALUE before the cast. For example, min 10, max 20 and value 25 give 20; value
        // null gives 10.
        return Math.max(
                (long) (-Long.MAX_VALUE <= min ? min : -Long.MAX_VALUE),
                Math.min(
                (value != null) ? value : 0,
                (long) (Long.MAX_VALUE >= max ? max : Long.MAX_VALUE)));
    }

    /**
     * Indicates wether this integer is within the value range
     *
     * @param value the integer value to be checked
     * @param min the minimum double value of this DataType
     * @param max the maximum double value of this DataType
     *
     * @return true if the value in range of this DPT
     *
     * @override DataType
     */
    @Override
    public boolean isInThisRange(Long value, double min, double max) {
        // Both bounds are inclusive. The comparison runs in double, so longs above 2^53 are
        // rounded first. A null value throws NullPointerException on unboxing.
        return (value >= Math.max(-Long.MAX_VALUE, min))
                && (value <= Math.min(Long.MAX_VALUE, max));
    }

    /**
     * DummyMethod, always returns 0
     *
     * @param other other data type to be compared to this object
     *
     * @return always 0
     *
     * @override DataType
     */
    @Override
    public int compareTo(Object other) {
        return 0;
    }

    /**
     * Converts the long value into a byte[8] array
     *
     * @param value the value to be converted
     *
     * @return byte array of the given value
     *
     * @override DataType<Long>
     */
    @Override
    public byte[] getData(Long value) {
        final byte[] returnValue = new byte[8];

        // Big-endian, so byte 0 holds the most significant 8 bits. The byte cast keeps the low 8
        // bits, so negative values encode in two's complement. For example, -2 gives FF FF FF FF
        // FF FF FF FE.
        returnValue[0] = (byte) ((value & 0xFF00000000000000L) >> 56);
        returnValue[1] = (byte) ((value & 0x00FF000000000000L) >> 48);
        returnValue[2] = (byte) ((value & 0x0000FF0000000000L) >> 40);
        returnValue[3] = (byte) ((value & 0x000000FF00000000L) >> 32);
        returnValue[4] = (byte) ((value & 0x00000000FF000000L) >> 24);
        returnValue[5] = (byte) ((value & 0x0000000000FF0000L) >> 16);
        returnValue[6] = (byte) ((value & 0x000000000000FF00L) >> 8);
        returnValue[7] = (byte) (value & 0x00000000000000FFL);

        return returnValue;
    }

    /**
     * Converts the long value into a byte[8] array
     *
     * @param value the value to be converted
     * @param factor the multiplicator
     * @param offset the offset
     *
     * @return byte array of the given value
     *
     * @override DataType<Long>
     */
    @Override
    public byte[] getData(Long value, double factor, double offset) {
        // This is the inverse of the scaling in getValue, truncated toward zero. For example,
        // value 25, offset 5 and factor 2 give raw 10. A factor of 0 gives an infinite or NaN
        // quotient, which the cast turns into Long.MAX_VALUE, Long.MIN_VALUE or 0.
        return getData((long) ((value - offset) / factor));
    }

    /**
     * Converts the byte data[8] to a long value
     *
     * @param data the byte array
     *
     * @return long value of the byte array
     *
     * @override DataType<Long>
     */
    @Override
    public Long getValue(byte[] data) {
        // Masking each byte as a long stops sign extension before shifting. Only the first 8 bytes
        // are read; a shorter array throws ArrayIndexOutOfBoundsException.
        return ((data[7] & 0x000000FFL)
                | ((data[6] & 0x000000FFL) << 8)
                | ((data[5] & 0x000000FFL) << 16)
                | ((data[4] & 0x000000FFL) << 24)
                | ((data[3] & 0x000000FFL) << 32)
                | ((data[2] & 0x000000FFL) << 40)
                | ((data[1] & 0x000000FFL) << 48)
                | ((data[0] & 0x000000FFL) << 56));
    }

    /**
     * Converts the byte data[8] to a long value
     *
     * @param data the byte array
     * @param factor the multiplicator
     * @param offset the offset
     *
     * @return long value of the byte array
     *
     * @override DataType<Long>
     */
    @Override
    public Long getValue(byte[] data, double factor, double offset) {
        // Scaling runs in double, so raw values above 2^53 lose low digits. For example, raw 10,
        // factor 2 and offset 5 give 25.
        return Double.valueOf(getValue(data) * factor + offset).longValue();
    }

    /**
     * Converts the long value to a string
     *
     * @param value the lon value
     *
     * @return the long value as string
     *
     * @override DataType<Long>
     */
    @Override
    public String getValueAsString(Long value) {
        return value.toString();
    }

    /**
     * Returns an empty String
     *
     * @return an empty String
     *
     * @override DataType<Long>
     */
    @Override
    public String getValuePostfix() {
        return "";
    }

    /**
     * Returns an empty String
     *
     * @return an empty String
     *
     * @override DataType<Long>
     */
    @Override
    public String getValuePrefix() {
        return "";
    }

    /**
     * Returns the printf() format string for a long
     *
     * @return the printf() format string for a long
     *
     * @override DataType
     */
    @Override
    public String getPrintfFormat() {
        return "%ld";
    }

    /**
     * Returns a formatted string of the given long value
     *
     * @param value the long value to be formatted
     * @param pattern the format pattern
     *
     * @return a string formatted with the given pattern
     *
     * @override DataType
     */
    @Override
    public String formatValue(Long value, String pattern) {
        // The pattern is applied to the inherited df formatter itself, so it stays set after this
        // call.
        df.applyPattern(pattern);

        return df.format(value);
    }

    /**
     * Parses the given string to its long value
     *
     * @param value the String representing the long
     *
     * @return the parsed long of the value String
     *
     * @throws Exception any exception occurring within Long.parseLong()
     *
     * @override DataType
     */
    @Override
    public Long parseValue(String value) throws Exception {
        return Long.parseLong(value);
    }

    /**
     * Parses the given string to its long value
     *
     * @param value the String representing the long
     * @param pattern the format String (given pattern fits to the value)
     *
     * @return the parsed long of the given string
     *
     * @throws Exception any exception occurring within DecimalFormat
     *
     * @override DataType
     */
    @Override
    public Long parseValue(String value, String pattern) throws Exception {
        try {
            // A null pattern returns null without looking at the value.
            if (pattern == null) {
                return null;
            }

            // DecimalFormat parses the longest leading number and ignores trailing text. It throws
            // ParseException only when nothing at the start parses. An invalid pattern throws
            // IllegalArgumentException, which is not caught.
            return new java.text.DecimalFormat(pattern).parse(value).longValue();
        } catch (ParseException pe) {
            // This fallback throws NumberFormatException if the text is not a plain long either.
            return Long.parseLong(value);
        }
    }

    /**
     *
     * @return the BMX index
     *
     * @override DataType
     */
    @Override
    public byte getBmxIndex() {
        return 0;
    }

    /**
     * Returns the defined BMX for this type
     *
     * @return the BMX data width
     *
     * @override DataType
     */
    @Override
    public int getBmxDataWidth() {
        return 12;
    }
}
