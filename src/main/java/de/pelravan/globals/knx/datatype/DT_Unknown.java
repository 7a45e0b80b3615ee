/*
 * Treats a value of unrecognised type as plain text. getData turns up to 15 characters into one
 * byte each, and getValue builds text back from bytes. getValueInRange and isInRange use the fixed
 * 15-character limit and ignore min and max. getValueInThisRange and isInThisRange use the
 * caller's min and max as character counts. The numeric conversions go through Double text form,
 * and min, max and format are all reported as disabled.
 */
package de.pelravan.globals.knx.datatype;

public class DT_Unknown extends DataType<String>
{
    public static final int MAX_DATA_LENGTH = 15;
    /**
     * Returned unchanged by getBmxDataWidth; the no-argument constructor sets it to
     * MAX_DATA_LENGTH, 15.
     */
    private int bmxDataWidth;

    public DT_Unknown()
    {
        this(MAX_DATA_LENGTH);
    }

    public DT_Unknown(int dataWidth)
    {
        super(0, "Unknown");
        bmxDataWidth = dataWidth;
    }

    @Override
    public int compareTo(Object o)
    {
        // Every pair compares as equal, so sorting by this type leaves order unchanged.
        return 0;
    }

    @Override
    public Double getDoubleValue(String value)
    {
        try
        {
            // Any failure, including non-numeric text or null, yields NaN instead of an exception.
            return Double.parseDouble(value);
        } catch (Exception e)
        {
            return Double.NaN;
        }
    }

    @Override
    public String getDataValue(Double doubleValue)
    {
        return doubleValue.toString();
    }

    @Override
    public boolean getMinEnabled()
    {
        return false;
    }

    @Override
    public boolean getMaxEnabled()
    {
        return false;
    }

    @Override
    public boolean getFormatEnabled()
    {
        return false;
    }

    @Override
    public String getMaxValue()
    {
        return "";
    }

    @Override
    public String getMinValue()
    {
        return "";
    }

    @Override
    public String getValueInRange(String newValue, double min, double max)
    {
        // Text is cut to MAX_DATA_LENGTH characters, the number that getData encodes.
        double compareValue = MAX_DATA_LENGTH;
        int iLength = newValue.length();
        if (iLength > compareValue)
            iLength = (int) compareValue;
        return newValue.substring(0, iLength);
    }

    @Override
    public String getValueInThisRange(String newValue, double min, double max)
    {
        // pad with spaces up to min, then cut to max (at most 16 characters)
        for (int i = newValue.length(); i < min; i++)
            newValue += " ";
        // For example "ab" with min 4 and max 3 is padded to "ab  " and then cut to "ab ". A max
        // above 16 is still capped at 16.
        return newValue.substring(0, (int) Math.min(newValue.length(), Math.min(max, 16.0)));
    }

    @Override
    public boolean isInRange(String newValue, double min, double max)
    {
        double compareValue = MAX_DATA_LENGTH;
        if (newValue.length() <= compareValue)
            return true;
        return false;
    }

    @Override
    public boolean isInThisRange(String newValue, double min, double max)
    {
        // Both bounds are inclusive: with min 2 and max 5, "abc" passes while "a" and "abcdef"
        // fail.
        if (newValue.length() >= min && newValue.length() <= max)
            return true;
        return false;
    }

    @Override
    public byte[] getData(String value)
    {
        byte[] bData = new byte[Math.min(value.length(), MAX_DATA_LENGTH)];
        for (int i = 0; i < bData.length; i++)
            bData[i] = (byte) value.charAt(i);
        return bData;
    }

    @Override
    public byte[] getData(String value, double min, double max)
    {
        // min and max are ignored, so the output equals getData(value).
        return getData(value);
    }

    @Override
    public String getValue(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes)
        {
            // Each byte is read unsigned (0 to 255). Zero bytes are skipped wherever they occur,
            // not only at the end.
            if ((b & 0xFF) != 0)
                sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }

    @Override
    public String getValue(byte[] bytes, double min, double max)
    {
        return getValue(bytes);
    }

    @Override
    public String getValueAsString(String value)
    {
        return value;
    }

    @Override
    public String getValuePostfix()
    {
        return "";
    }

    @Override
    public String getValuePrefix()
    {
        return "";
    }

    @Override
    public String formatValue(String value, String format)
    {
        return value;
    }

    @Override
    public String parseValue(String value) throws Exception
    {
        return value;
    }

    @Override
    public String parseValue(String value, String format) throws Exception
    {
        return value;
    }

    @Override
    public int getBmxDataWidth()
    {
        return bmxDataWidth;
    }

}
