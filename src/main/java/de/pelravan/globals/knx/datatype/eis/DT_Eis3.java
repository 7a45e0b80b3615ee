/*
 * Converts a time of day to three bytes (hour, minute and second) and back into a Calendar.
 * Factor, offset, minimum and maximum do not apply here. The range methods return the input
 * unchanged or true, and both scaled overloads delegate to the unscaled ones. Numeric exchange
 * goes through epoch milliseconds held in a Double.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DT_Eis3 extends DataType<Calendar> {

    public DT_Eis3() {
        super(10000030, "EIS 3 (3 Byte Time)");
    }
    
    @Override
    public Double getDoubleValue(Calendar value){
        return Double.valueOf(value.getTimeInMillis());
    }

    @Override
    public Calendar getDataValue(Double value){
        Calendar calendar = new GregorianCalendar();
        // longValue drops any fraction of a millisecond. The new calendar uses the default time
        // zone and locale.
        calendar.setTimeInMillis(value.longValue());
        return calendar;
    }

    @Override
    public boolean getMinEnabled(){
        return false;
    }
    
    @Override
    public boolean getOffsetEnabled(){
        return false;
    }
    
    @Override
    public boolean getFactorEnabled(){
        return false;
    }
    
    @Override
    public boolean getMaxEnabled(){
        return false;
    }
    
    @Override
    public Calendar getMaxValue(){
        return null;
    }
    
    @Override
    public Calendar getMinValue(){
        return null;
    }
    
    @Override
    public Calendar getValueInRange(Calendar value, double min, double max){
        return value;
    }
    
    @Override
    public Calendar getValueInThisRange(Calendar value, double min, double max){
        return value;
    }
    
    @Override
    public boolean isInRange(Calendar value, double min, double max){
        return true;
    }
    
    @Override
    public boolean isInThisRange(Calendar value, double min, double max){
        return true;
    }
    
    @Override
    public int compareTo(Object o) {
        return 0;
    }
    
    @Override
    public byte[] getData(Calendar value){
        byte[] data = new byte[3];
        // Only the time fields are sent and the date is dropped; 14:05:30 becomes {14, 5, 30}.
        data[0] = (byte) value.get(Calendar.HOUR_OF_DAY);
        data[1] = (byte) value.get(Calendar.MINUTE);
        data[2] = (byte) value.get(Calendar.SECOND);
        return data;
    }

    @Override
    public byte[] getData(Calendar value, double factor, double offset){
        return getData(value);
    }

    @Override
    public Calendar getValue(byte[] data){
        // Starts from year field 0, January 1 at midnight, so the result carries only the decoded
        // time and no date taken from the clock.
        Calendar c = new GregorianCalendar(0,0,1,0,0,0);
        // Only the low 5 bits are read as the hour, so byte 0x71 gives hour 17.
        c.set(Calendar.HOUR_OF_DAY, (data[0] & 0x1F));
        c.set(Calendar.MINUTE, (data[1] & 0xFF));
        c.set(Calendar.SECOND, (data[2] & 0xFF));
        return c;
    }

    @Override
    public Calendar getValue(byte[] data, double factor, double offset){
        return getValue(data);
    }

    @Override
    public String getValueAsString(Calendar value){
        // Uses the default locale's short time style, so the text depends on where it runs.
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);    
        return format.format(value.getTime());
    }

    @Override
    public String getValuePostfix(){
        return "";
    }

    @Override
    public String getValuePrefix(){
        return "";
    }
    
    @Override
    public String getPrintfFormat(){
        // The three two-digit fields follow the byte order of getData: hour, minute and second.
        return "%02d:%02d:%02d";
    }
    
    @Override
    public String formatValue(Calendar value, String pattern) {
        return new SimpleDateFormat(pattern).format(value.getTime());
    }
    
    @Override
    public Calendar parseValue(String value) throws Exception{
        // SimpleDateFormat without a pattern uses the default locale's pattern. Text that does not
        // match throws ParseException.
        Date date = new SimpleDateFormat().parse(value);
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return c;
    }
    
    @Override
    public Calendar parseValue(String value, String pattern) throws Exception{
        // The parsed Date is put into a fresh calendar in the default time zone.
        Date date = new SimpleDateFormat(pattern).parse(value);
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return c;
    }
    
    //Values for BMX modules
    
    @Override
    public int getBmxDataWidth(){
        return 7;
    }
    
    @Override
    public byte getBmxIndex(){
        return 7;
    }
    
    
}
