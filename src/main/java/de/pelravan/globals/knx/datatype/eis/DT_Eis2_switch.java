/*
 * Represents a switch state 0 or 1 carried in the lowest bit of one byte. It follows the same
 * clamping, range, scaling and formatting pattern as the other integer EIS 2 types. On the wire,
 * only bit 0 counts, in both directions.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

public class DT_Eis2_switch extends DataType<Integer> {

    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 1;

    public DT_Eis2_switch() {
        super(10000020, "EIS 2 (1 Bit)");
    }

    @Override
    public Double getDoubleValue(Integer value){
        return value.doubleValue();
    }

    @Override
    public Integer getDataValue(Double value){
        // Clamps to 0..1, then truncates, so 0.7 gives 0, 5.0 gives 1 and -2.0 gives 0.
        return (int)Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
    }

    @Override
    public Integer getMaxValue(){
        return MAX_VALUE;
    }
    
    @Override
    public Integer getMinValue(){
        return MIN_VALUE;
    }
    
    @Override
    public Integer getValueInRange(Integer value, double min, double max){
        return super.getValueInRange(value, min, max, MIN_VALUE, MAX_VALUE);        
    }
    
    @Override
    public boolean isInRange(Integer value, double min, double max){
        return super.isInRange(value, min, max, MIN_VALUE, MAX_VALUE);        
    }
    
    @Override
    public Integer getValueInThisRange(Integer value, double min, double max){
        // Lower bound is the larger of 0 and min, upper the smaller of 1 and max, with null
        // counting as 0.
        return Math.max((int)((double)MIN_VALUE < min ? min : (double)MIN_VALUE) , Math.min(value != null ? value : 0, (int)((double)MAX_VALUE > max ? max : (double)MAX_VALUE)));
    }
    
    @Override
    public boolean isInThisRange(Integer value, double min, double max){
        return (value >= Math.max(MIN_VALUE, min) && value <= Math.min(MAX_VALUE, max));
    }
    
    @Override
    public int compareTo(Object o) {
        return 0;
    }
        
    @Override
    public byte[] getData(Integer value){
        // Only bit 0 is kept, so 2 is sent as 0, 3 as 1 and -1 as 1.
        return new byte[]{ (byte) (value.byteValue() & 0x01)};
    }

    @Override
    public byte[] getData(Integer value, double factor, double offset){
        // Value 1 with offset 0 and factor 0.5 gives raw 2, which then sends bit 0, so the result
        // is 0.
        return getData((int) ((value - offset) / factor));
    }

    @Override
    public Integer getValue(byte[] data){
        // All other bits are ignored, so 0xFE decodes to 0 and 0x03 to 1.
        return (int) (data[0] & 0x01);
    }
    
    @Override
    public Integer getValue(byte[] data, double factor, double offset){
        // Bit 1 with factor 100 and offset 0 gives 100.
        return Double.valueOf((double) getValue(data) * factor + offset).intValue();
    }

    @Override
    public String getValueAsString(Integer value){
        return value.toString();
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
    public String formatValue(Integer value, String pattern) {
        // The shared df is reconfigured on each call, with the multiplier forced back to 1 after
        // the pattern is applied.
        df.applyPattern(pattern);
        df.setMultiplier(1);
        return df.format(value);
    }
    
    @Override
    public String getPrintfFormat(){
        return "%d";
    }
    
    @Override
    public Integer parseValue(String value) throws Exception{
        return Integer.parseInt(value);
    }
    
    @Override
    public Integer parseValue(String value, String pattern) throws Exception{
        try {
            if (pattern == null)
                return null;
            // A null pattern yields null; on ParseException the text is read with
            // Integer.parseInt.
            return Integer.valueOf(new DecimalFormat(pattern).parse(value).intValue());
        } catch (ParseException ex) {
            return Integer.parseInt(value);
        }
    }
    
    //Values for BMX modules
    
    @Override
    public int getBmxDataWidth(){
        return 1;
    }
    
    @Override
    public byte getBmxIndex(){
        return 1;
    }
    
    
}
