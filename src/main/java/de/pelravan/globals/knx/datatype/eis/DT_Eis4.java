/*
 * Converts a calendar date to three bytes (day, month 1..12 and a two-digit year) and back into a
 * Calendar. On decode, the century comes from the current system clock. Factor, offset, minimum
 * and maximum do not apply here. The range methods return the input unchanged or true, and both
 * scaled overloads delegate to the unscaled ones.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DT_Eis4 extends DataType<Calendar> {

    public DT_Eis4() {
        super(10000040, "EIS 4 (3 Byte Date)");
    }

    @Override
    public Double getDoubleValue(Calendar value){
        return Double.valueOf(value.getTimeInMillis());
    }

    @Override
    public Calendar getDataValue(Double value){
        Calendar calendar = new GregorianCalendar();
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
        data[0] = (byte) value.get(Calendar.DATE);
        // Calendar months count from 0, so adding 1 sends 1..12; getValue subtracts it again.
        data[1] = (byte) (value.get(Calendar.MONTH) + 1);
        // Only the last two digits are kept, so 2024 is sent as 24.
        data[2] = (byte) (value.get(Calendar.YEAR) % 100);
        return data;
    }

    @Override
    public byte[] getData(Calendar value, double factor, double offset){
        return getData(value);
    }

    @Override
    public Calendar getValue(byte[] data){
        Calendar c = new GregorianCalendar();
        // The century must be read before the next line resets the year. A clock in 2031 gives
        // 2000, so byte 24 becomes 2024 and byte 99 becomes 2099.
        int century = (c.get(Calendar.YEAR) / 100) * 100;
        // Zeroes hour, minute and second before the date fields are set one by one.
        c.set(0,0,0,0,0,0);
        c.set(Calendar.DATE, (data[0] & 0xFF));
        // Byte value 3 becomes Calendar month 2, which is March.
        c.set(Calendar.MONTH, ((data[1] & 0xFF) - 1));
        c.set(Calendar.YEAR,  century + (data[2] & 0xFF));
        return c;
    }

    @Override
    public Calendar getValue(byte[] data, double factor, double offset){
        return getValue(data);
    }

    @Override
    public String getValueAsString(Calendar value){
        // Uses the default locale's short date style, so the output varies by locale.
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);    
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
        // Day, month and four-digit year, in that order, each zero-padded.
        return "%02d.%02d.%04d";
    }
    
    @Override
    public String formatValue(Calendar value, String pattern) {
        return new SimpleDateFormat(pattern).format(value.getTime());
    }
    
    @Override
    public Calendar parseValue(String value) throws Exception{
        // Parses with the default locale's pattern; text in another layout throws ParseException.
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
        return 8;
    }
    
    
}
