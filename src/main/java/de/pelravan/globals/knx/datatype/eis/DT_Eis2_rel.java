/*
 * Encodes a signed relative step as one byte: bit 3 carries the direction and bits 0..2 a step
 * code p. It decodes back to 2^(p-1) with that sign. Values that are not powers of two come back
 * as the power of two at or below their magnitude, and the magnitude is capped at 64. Range,
 * scaling and formatting follow the same pattern as the other integer EIS 2 types, with limits
 * -64..64.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

public class DT_Eis2_rel extends DataType<Integer> {

    private static final int MIN_VALUE = -64;
    private static final int MAX_VALUE = 64;

    public DT_Eis2_rel() {
        super(10000021, "EIS 2 (4 Bit)");
    }

    @Override
    public Double getDoubleValue(Integer value){
        return value.doubleValue();
    }

    @Override
    public Integer getDataValue(Double value){
        // Clamps to -64..64, then truncates toward zero, so -70.0 gives -64 and 3.9 gives 3.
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
        // Bounds are the larger of -64 and min and the smaller of 64 and max, with null counting
        // as 0; value -50 with min -20 gives -20.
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
        // Zero and positive values set the direction bit; only negative values clear it.
        int i = value < 0 ? 0 : 1;
        double dv = Math.abs(value);
        int p = 0;
        // step code: number of halvings until the magnitude drops below 1
        if (dv > 0.0D)
            do {
                dv /= 2D;
                p++;
            } while (dv >= 1.0D && p < 7);
        // Example: 5 halves to 2.5, 1.25 and 0.625, giving p 3, so +5 encodes as 0x0B and decodes
        // as 4. Zero skips the loop and encodes as 0x08.
        return new byte[] {(byte) ((i << 3) | p)};        
    }

    @Override
    public byte[] getData(Integer value, double factor, double offset){
        // Scaled before encoding, so value 20, offset 4 and factor 2 encode the step 8.
        return getData((int) ((value - offset) / factor));
    }
        
    
    @Override
    public Integer getValue(byte[] data){
        // p = 0 gives 2^-1 = 0.5, truncated to 0, so codes 0x00 and 0x08 both decode to 0. Bits
        // above bit 3 are ignored.
        int v = (int) Math.pow(2.0D, (data[0] & 7) - 1);
        // A set bit 3 (0x08) gives a positive result; otherwise the result is negative.
        return (data[0] & 0x08) > 0 ? v : -v;
    }

    @Override
    public Integer getValue(byte[] data, double factor, double offset){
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
        // The multiplier is reset to 1 after applyPattern so a percent pattern does not scale the
        // step value.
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
            // A null pattern yields null; an unparseable text retries with Integer.parseInt.
            return Integer.valueOf(new DecimalFormat(pattern).parse(value).intValue());
        } catch (ParseException ex) {
            return Integer.parseInt(value);
        }
    }
    
    //Values for BMX modules
    
    @Override
    public int getBmxDataWidth(){
        return 4;
    }
    
    @Override
    public byte getBmxIndex(){
        return 3;
    }
    
}
