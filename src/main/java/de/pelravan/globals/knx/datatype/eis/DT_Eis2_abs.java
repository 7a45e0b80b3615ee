/*
 * Maps an integer in 0..255 to one byte and back. Optional linear scaling uses raw = (value -
 * offset) / factor on encode and value = raw * factor + offset on decode. Clamping and range
 * checks combine MIN_VALUE and MAX_VALUE with caller limits. Formatting reuses the inherited df
 * formatter.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

public class DT_Eis2_abs extends DataType<Integer> {

    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 255;

    public DT_Eis2_abs() {
        super(10000022, "EIS 2 (1 Byte)");
    }
    
    @Override
    public Double getDoubleValue(Integer value){
        return value.doubleValue();
    }

    @Override
    public Integer getDataValue(Double value){
        // Clamps, then truncates toward zero: 300.7 gives 255, -5 gives 0, 12.9 gives 12.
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
        // The lower bound is the larger of 0 and min, and the upper bound the smaller of 255 and
        // max, both truncated to int. A null value counts as 0, so value 200 with min 10 and max
        // 100 gives 100, and null with min 10 gives 10.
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
        // Only the low 8 bits survive the cast, so 256 is sent as 0 and 300 as 44.
        return new byte[]{(byte) value.intValue()};
    }

    @Override
    public byte[] getData(Integer value, double factor, double offset){
        // Inverse of the scaled getValue: value 50, offset 10 and factor 2 give raw 20. The
        // quotient is truncated before narrowing to a byte.
        return getData((int) ((value - offset) / factor));
    }

    @Override
    public Integer getValue(byte[] data){
        // The mask reads the byte as unsigned, so 0xFF decodes to 255 rather than -1.
        return (int) (data[0] & 0xFF);
    }
    
    @Override
    public Integer getValue(byte[] data, double factor, double offset){
        // Raw 20 with factor 2 and offset 10 gives 50, with any fraction truncated toward zero.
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
    public String getPrintfFormat(){
        return "%d";
    }

    @Override
    public String formatValue(Integer value, String pattern) {
        // The inherited df is reconfigured on every call. Setting the multiplier to 1 after
        // applyPattern stops a percent or per-mille pattern from scaling the integer.
        df.applyPattern(pattern);
        df.setMultiplier(1);
        return df.format(value);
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
            // A null pattern yields null. A fractional parse result is truncated, so "12.7" gives
            // 12. On ParseException, plain Integer.parseInt is tried, and it throws
            // NumberFormatException for text it cannot read.
            return Integer.valueOf(new DecimalFormat(pattern).parse(value).intValue());
        } catch (ParseException ex) {
            return Integer.parseInt(value);
        }
    }
    
    //Values for BMX modules
    
    @Override
    public int getBmxDataWidth(){
        return 5;
    }
    
    @Override
    public byte getBmxIndex(){
        return 11;
    }
    

    
}
