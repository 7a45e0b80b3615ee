package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.DataType;

/**
 * <b>DPT 19</b><br>
 * <b>DPT 19.001</b> - DPT_DateTime (8 Byte)
 */
public class DT_Dpt_19_001 extends DataType<java.util.Calendar> {

    //Flag indicating usage of external clock
    private boolean externalClock;

    /** Minimal allowed year */
    private static final int MIN_YEAR = 1900;
    /** Maximal allowed year */
    private static final int MAX_YEAR = 2155;

    /**
     * Creates a new DT_Dpt_19_001 object.
     */
    public DT_Dpt_19_001() {
        // Only the id and the display name are passed on. The range, encoding and formatting
        // behaviour are defined in this class.
        super(200190001, "DPT 19.001 (" + "DPT_DateTime (8 Byte)");
    }

    /**
     * Compares the given data type with the current one
     *
     * @param other the data type to compare
     *
     * @return always 0
     */
    @Override
    public int compareTo(Object other) {
        return 0;
    }

    /**
     * Returns the minimal allowed date value
     *
     * @return always null
     */
    @Override
    public java.util.Calendar getMinValue() {
        return null;
    }

    /**
     * Returns the maximal allowed date value
     *
     * @return always null
     */
    @Override
    public java.util.Calendar getMaxValue() {
        return null;
    }

    /**
     * Indicates wether the minimum is enabled or not
     *
     * @return always false
     */
    @Override
    public boolean getMinEnabled() {
        return false;
    }

    /**
     * Indicates wether the maximum is enabled or not
     *
     * @return always false
     */
    @Override
    public boolean getMaxEnabled() {
        return false;
    }

    /**
     * Indicates wether the offet is enabled or not
     *
     * @return always false
     */
    @Override
    public boolean getOffsetEnabled() {
        return false;
    }

    /**
     * Indicates wether the factor is enabled or not
     *
     * @return always false
     */
    @Override
    public boolean getFactorEnabled() {
        return false;
    }

    /**
     * Indicates wether the given date is within a given range
     *
     * @param value the date itself
     * @param min the minimum
     * @param max the maximum
     *
     * @return always true
     *
     * @override DataType<java.util.Calendar>
     */
    @Override
    public boolean isInRange(java.util.Calendar value, double min, double max) {
        // min and max are ignored, so every Calendar is accepted.
        return true;
    }

    /**
     * Indicates wether the given date is within a given range
     *
     * @param value the date itself
     * @param min the minimum
     * @param max the maximum
     *
     * @return always true
     *
     * @override DataType<java.util.Calendar>
     */
    @Override
    public boolean isInThisRange(java.util.Calendar value, double min, double max) {
        // min and max are ignored, so every Calendar is accepted.
        return true;
    }

    /**
     * Returns a date value
     *
     * @param value the value itself
     * @param min the minimum
     * @param max the maximum
     *
     * @return the value itself
     *
     * @override DataType<Calendar>
     */
    @Override
    public java.util.Calendar getValueInRange(java.util.Calendar value, double min, double max) {
        // The value is returned unchanged. Years outside 1900..2155 are clamped only later, in
        // getData.
        return value;
    }

    /**
     * Returns a date value
     *
     * @param value the value itself
     * @param min the minimum
     * @param max the maximum
     *
     * @return the value itself
     *
     * @override DataType<Calendar>
     */
    @Override
    public java.util.Calendar getValueInThisRange(java.util.Calendar value, double min, double max) {
        return value;
    }

    /**
     * Converts a given Calendar object to its byte representation.
     *
     * @param value the value to convert
     *
     * @return the byte array
     */
    @Override
    public byte[] getData(java.util.Calendar value) {
        final int year = value.get(java.util.Calendar.YEAR);
        // Calendar months start at 0; the encoded month runs from 1 to 12.
        final int month = value.get(java.util.Calendar.MONTH) + 1;
        final int day = value.get(java.util.Calendar.DAY_OF_MONTH);

        // Calendar numbers Sunday 1 to Saturday 7. The encoding numbers Monday 1 to Sunday 7, so
        // Sunday 1 becomes 7 and Monday 2 becomes 1.
        int dayOfWeek = value.get(java.util.Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {
            dayOfWeek = 7;
        } else {
            dayOfWeek--;
        }

        final int hour = value.get(java.util.Calendar.HOUR_OF_DAY);
        final int minute = value.get(java.util.Calendar.MINUTE);
        final int second = value.get(java.util.Calendar.SECOND);

        // fault always set to FALSE
        final int fault = 0;
        //at the moment not used, and therefore set to false
        final int workingDay = 0;
        //at the moment not used, and always set to true
        final int noWorkingDay = 1;
        
        // The year byte holds only an offset of 0..255 from 1900. Years outside 1900..2155 are
        // flagged here and clamped below.
        final int noYear = (year < MIN_YEAR) || (year > MAX_YEAR) ? 1 : 0;
        final int noDate = 0;
        final int noDayOfWeek = 0;
        final int noTime = 0;
        // The summer time bit is set whenever the Calendar's zone applies a positive daylight
        // offset at that instant.
        final int summerTime = value.get(java.util.Calendar.DST_OFFSET) > 0 ? 1
                : 0;
        // This bit is only ever written here. getValue does not read byte 7 back.
        final int externalClockBit = externalClock ? 1 : 0;

        // For example, 2024 gives 124, and 1850 gives 0 with noYear set.
        final int yearOffset = Math.max(MIN_YEAR, Math.min(year, MAX_YEAR))
                - MIN_YEAR;
        final byte[] data = new byte[8];
        data[0] = (byte) (yearOffset & 0xFF);
        data[1] = (byte) (month & 0x0F);
        data[2] = (byte) (day & 0x1F);
        // The weekday takes the top 3 bits and the hour the low 5. For example, Friday (5) at 14h
        // gives 5<<5 | 14 = 174.
        data[3] = (byte) ((dayOfWeek & 0x07) << 5 | hour & 0x1F);
        data[4] = (byte) (minute & 0x3F);
        data[5] = (byte) (second & 0x3F);
        // Flag bits from bit 7 down: fault, workingDay, noWorkingDay, noYear, noDate, noDayOfWeek,
        // noTime, summerTime. Since noWorkingDay is always 1, this byte is always at least 0x20.
        data[6] = (byte) (fault << 7 | workingDay << 6 | noWorkingDay << 5
                | noYear << 4 | noDate << 3 | noDayOfWeek << 2 | noTime << 1 | summerTime);
        data[7] = (byte) (externalClockBit << 7);

        return data;
    }

    /**
     * Converts a given Calendar object to its byte representation.
     *
     * @param value the value to convert
     * @param factor not needed here
     * @param zero not needed here
     *
     * @return the byte array
     */
    @Override
    public byte[] getData(java.util.Calendar value, double factor, double zero) {
        return getData(value);
    }

    /**
     * Converts a byte array to the Calendar object representing it.
     *
     * @param data the byte array
     *
     * @return the Calendar object
     */
    @Override
    public java.util.Calendar getValue(byte[] data) {
        final java.util.Calendar cal = java.util.Calendar.getInstance();
        // reset date and time fields
        cal.set(0, 0, 0, 0, 0, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);

        // The year byte is unsigned, so raw 0..255 gives 1900..2155. The flag bytes 6 and 7 are
        // not read.
        cal.set(java.util.Calendar.YEAR, (data[0] & 0xFF) + MIN_YEAR);
        cal.set(java.util.Calendar.MONTH, (data[1] & 0x0F) - 1);
        cal.set(java.util.Calendar.DAY_OF_MONTH, (data[2] & 0x1F));

        // Weekday 0 means no weekday is given, and the field is left as set above. Encoded Sunday
        // 7 maps to Calendar 1; the other days shift up by one.
        int dayOfWeek = (data[3] >> 5) & 0x07;
        if (dayOfWeek > 0) {
            if (dayOfWeek == 7) {
                dayOfWeek = 1;
            } else {
                dayOfWeek++;
            }
            cal.set(java.util.Calendar.DAY_OF_WEEK, dayOfWeek);
            // the day of month stays decisive for resolving the date
            cal.set(java.util.Calendar.DAY_OF_MONTH, (data[2] & 0x1F));
        }

        // Five bits allow raw hours up to 31.
        final int hour = data[3] & 0x1F;
        final int minute = data[4] & 0x3F;
        final int second = data[5] & 0x3F;

        // 24:00:00 becomes 23:59:59, because a lenient Calendar would roll hour 24 into the next
        // day. Hours 25..31, or 24 with non-zero minutes or seconds, keep 00:00:00 from the reset.
        if ((hour == 24) && (minute == 0) && (second == 0)) {
            cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
            // set minute
            cal.set(java.util.Calendar.MINUTE, 59);
            // set second
            cal.set(java.util.Calendar.SECOND, 59);

        } else if (hour < 24) {
            cal.set(java.util.Calendar.HOUR_OF_DAY, hour);
            // set minute
            cal.set(java.util.Calendar.MINUTE, minute);
            // set second
            cal.set(java.util.Calendar.SECOND, second);
        }

        return cal;
    }

    /**
     * Converts a byte array to the Calendar object representing it.
     *
     * @param data the byte array
     * @param factor not needed here
     * @param zero not needed here
     *
     * @return the Calendar object
     */
    @Override
    public java.util.Calendar getValue(byte[] data, double factor, double zero) {
        return getValue(data);
    }

    /**
     * Converts a given calendar to a double representing this Calendar (the
     * number of milliseconds for this Calendar instant, with the origin of the
     * epoch
     *
     * @param value the Calendar object
     *
     * @return the double value
     */
    @Override
    public Double getDoubleValue(java.util.Calendar value) {
        // Milliseconds since the epoch. A double holds these exactly while their magnitude stays
        // below 2^53.
        return (double) value.getTimeInMillis();
    }

    /**
     * Creates a Calendar object from a given double value
     *
     * @param value the double value
     *
     * @return the Calendar object which is the equivalent of the given double
     */
    @Override
    public java.util.Calendar getDataValue(Double value) {
        final java.util.Calendar cal = java.util.Calendar.getInstance();
        // Any fraction of a millisecond is dropped by longValue.
        cal.setTimeInMillis(value.longValue());
        return cal;
    }

    /**
     * Creates a string representation of the given Calendar
     *
     * @param value the date to convert to a string
     *
     * @return the formatted date and time
     */
    @Override
    public String getValueAsString(java.util.Calendar value) {
        // The FULL style output depends on the default locale and time zone.
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.FULL,
                java.text.DateFormat.FULL).
                format(value.getTime());
    }

    /**
     * Returns an empty String
     *
     * @return an empty String
     */
    @Override
    public String getValuePrefix() {
        return "";
    }

    /**
     * Returns an empty String
     *
     * @return an empty String
     */
    @Override
    public String getValuePostfix() {
        return "";
    }

    /**
     * Returns a formatted date (using the given format)
     *
     * @param value the date to be formatted
     * @param format the format parameter
     *
     * @return the formatted date
     */
    @Override
    public String formatValue(java.util.Calendar value, String format) {
        // The pattern follows SimpleDateFormat syntax. A new formatter is created per call because
        // SimpleDateFormat keeps mutable state.
        return new java.text.SimpleDateFormat(format).format(value.getTime());
    }

    /**
     * Returns a Calendar which represents the given String. The formatting
     * follows SimpleDataFormat rules.
     *
     * @param value the String to be parsed
     *
     * @return the date formatted by SimpleDateFormat
     *
     * @throws Exception any exception thrown within the parse method
     */
    @Override
    public java.util.Calendar parseValue(String value) throws Exception {
        // The no-argument SimpleDateFormat uses the default locale's short date and time pattern.
        // Unparseable text throws ParseException.
        final java.util.Date date = new java.text.SimpleDateFormat().parse(value);
        final java.util.Calendar result = new java.util.GregorianCalendar();
        result.setTime(date);
        return result;
    }

    /**
     * Returns a Calendar which represents the given String.
     *
     * @param value the String to be parsed
     * @param format the format String
     *
     * @return the date formatted by SimpleDateFormat
     *
     * @throws Exception any exception thrown within the parse method
     */
    @Override
    public java.util.Calendar parseValue(String value, String format) throws Exception {
        // An invalid pattern throws IllegalArgumentException. Unparseable text throws
        // ParseException.
        final java.util.Date date = new java.text.SimpleDateFormat(format).parse(value);
        final java.util.Calendar result = new java.util.GregorianCalendar();
        result.setTime(date);
        return result;
    }

    /**
     * Returns the defined BMX for the DPT 19
     *
     * @return the BMX data width
     */
    @Override
    public int getBmxDataWidth() {
        return 12;
    }

    /**
     * Indicates the use of the external clock
     *
     * @return the clock status
     */
    public boolean isExternalClock() {
        return externalClock;
    }

    /**
     * Enables / disables the external clock
     *
     * @param externalClock the clock status
     */
    public void setExternalClock(boolean externalClock) {
        this.externalClock = externalClock;
    }
}
