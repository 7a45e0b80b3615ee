package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;

/**
 * <b>DPT 232</b><br>
 * <b>DPT 232.600</b> - DPT_Colour_RGB
 */
public class DT_Dpt_232_600 extends DataType<Integer> {

    /**
     * Creates a new DT_Dpt_232_600 object.
     */
    public DT_Dpt_232_600() {
        super(202320600, "DPT 232.600 (" + "3 byte RGB" + ")");
    }

    /**
     * Converts Integer value to double
     *
     * @param value the integer value
     *
     * @return the double equivalent of the integer
     */
    @Override
    public Double getDoubleValue(Integer value) {
        return value.doubleValue();
    }

    /**
     * Converts given double value to Integer
     *
     * @param value the double value to convert
     *
     * @return the Integer value
     */
    @Override
    public Integer getDataValue(Double value) {
        // intValue drops the fraction toward zero. NaN gives 0, and values outside the int range
        // saturate.
        return value.intValue();
    }

    /**
     * Indicates wether the getMin() is enabled
     *
     * @return false
     *
     * @override DataType
     */
    @Override
    public boolean getMinEnabled() {
        return false;
    }

    /**
     * Indicates wether the getMax() is enabled
     *
     * @return false
     *
     * @override DataType
     */
    @Override
    public boolean getMaxEnabled() {
        return false;
    }

    /**
     * Indicates wether the getOffset() is enabled
     *
     * @return false
     *
     * @override DataType
     */
    @Override
    public boolean getOffsetEnabled() {
        return false;
    }

    /**
     * Indicates wether the getFactor() is enabled
     *
     * @return false
     *
     * @override DataType
     */
    @Override
    public boolean getFactorEnabled() {
        return false;
    }

    /**
     * Returns the maximum value of this type (16777215)
     *
     * @return 16777215
     *
     * @override DataType<Integer>
     */
    @Override
    public Integer getMaxValue() {
        // 16777215 is 0xFFFFFF, the largest value that fits in three 8-bit channels.
        return 16777215;
    }

    /**
     * Returns the minimum value of this type (0)
     *
     * @return 0
     *
     * @override DataType<Integer>
     */
    @Override
    public Integer getMinValue() {
        return 0;
    }

    /**
     * Returns 0 <= value <= 16777215
     *
     * @param value the RGB color value
     * @param min the minimum color value (as double)
     * @param max the maximum color value (as double)
     *
     * @return 0 <= value <= 16777215
     *
     * @override DataType<Integer>
     */
    @Override
    public Integer getValueInRange(Integer value, double min, double max) {
        // min and max are ignored, and masking keeps only the low 24 bits, so values wrap instead
        // of being clamped. For example, -1 gives 16777215 and 0x1000000 gives 0.
        return value.intValue() & 0xFFFFFF;
    }

    /**
     * Returns the value within the instance min-max values
     *
     * @param value the integer value
     * @param min the minimum allowed value
     * @param max the maximum allowed value
     *
     * @return the value within the instance min-max values
     *
     * @override DataType<Integer>
     */
    @Override
    public Integer getValueInThisRange(Integer value, double min, double max) {
        // Clamping is done in double and the result is cast back. Fractional bounds are truncated
        // toward zero.
        return (int) Math.min(Math.max(value.intValue(), min), max);
    }

    /**
     * Indicates wether the given value is within min and max value
     *
     * @param value the RGB value to be checked
     * @param min the minimum
     * @param max the maximum
     *
     * @return always true
     *
     * @override DataType<Integer>
     */
    @Override
    public boolean isInRange(Integer value, double min, double max) {
        // min and max are ignored, so every value is accepted.
        return true;
    }

    /**
     * Indicates wether the given integer value is within the value range
     *
     * @param value the integer value to be checked (RGB value)
     * @param min the minimum value as double
     * @param max the maximum value as double
     *
     * @return true if the given value is in range
     *
     * @override DataType<Integer>
     */
    @Override
    public boolean isInThisRange(Integer value, double min, double max) {
        // Both comparisons are inclusive, so a value equal to min or max returns true. For example,
        // min 0 and value 0 gives true.
        return (value.intValue() >= min) && (value.intValue() <= max);
    }

    /**
     * DummyMethod, always returns 0
     *
     * @param other an DataType to be compared to this one
     *
     * @return always 0
     *
     * @override DataType<Integer>
     */
    @Override
    public int compareTo(Object other) {
        return 0;
    }

    /**
     * Creates a byte array from the given Integer value
     *
     * @param value the RGB color value
     *
     * @return the byte array
     *
     * @override DataType<Integer>
     */
    @Override
    public byte[] getData(Integer value) {
        byte[] b = new byte[3];

        // Big-endian order: bits 16..23 go to byte 0 and bits 0..7 to byte 2. Bits above 23 are
        // dropped. For example, 0x123456 gives 0x12, 0x34, 0x56.
        b[0] = (byte) ((value.intValue() >> 16) & 0xFF);
        b[1] = (byte) ((value.intValue() >> 8) & 0xFF);
        b[2] = (byte) (value.intValue() & 0xFF);

        return b;
    }

    /**
     * Creates a byte array from the given Integer value
     *
     * @param value the RGB color value
     * @param factor not needed here
     * @param zero not needed here
     *
     * @return the byte array
     *
     * @override DataType<Integer>
     */
    @Override
    public byte[] getData(Integer value, double factor, double zero) {
        return getData(value);
    }

    /**
     * Converts a byte array to the RGB value
     *
     * @param data the byte[]
     *
     * @return the RGB value
     *
     * @override DataType<Integer>
     */
    @Override
    public Integer getValue(byte[] data) {
        // Masking with 0xFF stops sign extension, so byte 0xFF reads as 255, not -1. The result is
        // always 0..16777215. Arrays shorter than 3 bytes throw ArrayIndexOutOfBoundsException.
        return ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8)
                | (data[2] & 0xFF);
    }

    /**
     * Converts a byte array to the RGB value
     *
     * @param data the byte[]
     * @param factor not needed here
     * @param zero not needed here
     *
     * @return the RGB value
     *
     * @override DataType<Integer>
     */
    @Override
    public Integer getValue(byte[] data, double factor, double zero) {
        return getValue(data);
    }

    /**
     * Returns a string representation of the RGB value
     *
     * @param value the RGB value
     *
     * @return the color values in decimal (separated by /)
     *
     * @override DataType<Integer>
     */
    @Override
    public String getValueAsString(Integer value) {
        // Channels are printed from most to least significant. For example, 0xFF8000 gives
        // "255/128/0".
        return ((value.intValue() >> 16) & 0xFF) + "/"
                + ((value.intValue() >> 8) & 0xFF) + "/"
                + (value.intValue() & 0xFF);
    }

    /**
     * Returns an empty string (no postfix needed here)
     *
     * @return an empty string
     *
     * @override DataType<Integer>
     */
    @Override
    public String getValuePostfix() {
        return "";
    }

    /**
     * Returns an empty string (no prefix needed here)
     *
     * @return an empty string
     *
     * @override DataType<Integer>
     */
    @Override
    public String getValuePrefix() {
        return "";
    }

    /**
     * Returns the printf() format string for an integer
     *
     * @return the printf() format string for an integer
     *
     * @override DataType<Integer>
     */
    @Override
    public String getPrintfFormat() {
        return "%d";
    }

    /**
     * Returns a formatted string of the given integer
     *
     * @param value the integer to be formatted
     * @param pattern the format pattern
     *
     * @return a formatted string by DecimalFormat rules
     *
     * @override DataType<Integer>
     */
    @Override
    public String formatValue(Integer value, String pattern) {
        return new java.text.DecimalFormat(pattern).format(value);
    }

    /**
     * Parses the given String to an Integer value
     *
     * @param value the String representing an integer value
     *
     * @return the Integer created from the given String
     *
     * @throws Exception any exception occurring within Integer.parseInt()
     *
     * @override DataType<Integer>
     */
    @Override
    public Integer parseValue(String value) throws Exception {
        // Only a plain decimal integer is accepted. Text in the "r/g/b" form produced by
        // getValueAsString throws NumberFormatException.
        return Integer.parseInt(value);
    }

    /**
     * Parses the given String to an Integer value using the default
     * DecimalFormat (the format String is not used)
     *
     * @param value the String representing an integer value
     * @param format the format String
     *
     * @return the Integer created from the given String
     *
     * @throws Exception any exception occurring within DecimalFormat
     *
     * @override DataType<Integer>
     */
    @Override
    public Integer parseValue(String value, String format) throws Exception {
        // The format argument is ignored and the default locale's DecimalFormat is used. Any
        // fraction is truncated, and text with no leading number throws ParseException.
        return new DecimalFormat().parse(value).intValue();
    }

    /**
     * Returns the defined BMX for the DPT_Colour_RGB
     *
     * @return the BMX data width
     *
     * @override DataType
     */
    @Override
    public int getBmxDataWidth() {
        return 7;
    }

    /**
     * Returns the BMX index
     *
     * @return the BMX index (7)
     *
     * @override DataType
     */
    @Override
    public byte getBmxIndex() {
        return (byte) 7;
    }
}
