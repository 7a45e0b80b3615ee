/*
 * Converts text to and from a byte payload of at most MAX_DATA_LENGTH bytes in the shared CODEPAGE
 * charset, and back by reading up to the first zero byte. The range methods read min and max as
 * character-length limits, not numeric bounds. Formatting, parsing and prefix or postfix methods
 * pass the text through unchanged, and factor and offset are ignored.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.nio.charset.Charset;

/**
 * String "Text 14 Bytes" (8 Bit/Char/0 - 14)
 */
public class DT_Eis15 extends DataType<String> {
	
    public static final int MAX_DATA_LENGTH = 14;
    public static final String DEFAULT_CODEPAGE = "CP1250";
    /**
     * Public and not final, so assigning another Charset changes the encoding used by both getData
     * and getValue for every instance.
     */
    public static Charset CODEPAGE = Charset.forName(DEFAULT_CODEPAGE);

    public DT_Eis15() {
        super(10000150, "EIS 15 (14 Byte Text)");
    }
    
    @Override
    public Double getDoubleValue(String value){
        // Text such as "21.5" gives 21.5; any failure, including a null value, falls through to
        // NaN instead of throwing.
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
        }
        return Double.NaN;
    }

    @Override
    public String getDataValue(Double value){
        return value.toString();        
    }

    @Override
    public boolean getMinEnabled(){
        return false;
    }
    
    @Override
    public boolean getMaxEnabled(){
        return false;
    }

    @Override
    public boolean getFormatEnabled(){
        return false;
    }
    
    @Override
    public String getMaxValue(){
        return "";
    }
    
    @Override
    public String getMinValue(){
        return "";
    }
    
    @Override
    public String getValueInRange(String value, double min, double max){
        // Ignores min and max and keeps at most 16 characters, so a 20-character text comes back
        // as its first 16.
        return value.substring(0,Math.min(value.length(),16));
    }
    
    @Override
    public String getValueInThisRange(String value, double min, double max){
        StringBuilder builder = new StringBuilder(value);
        // Pads with spaces up to min before cutting. With "AB", min 4 and max 10 the result is "AB
        // ". The cut is to the smaller of max and 16.
        for (int i = builder.length(); i<min;i++) builder.append(" ");
        String str = builder.toString();
        return str.substring(0,(int)Math.min(str.length(),Math.min(max, 16)));
    }
    
    @Override
    public boolean isInRange(String value, double min, double max){
        // Only the 16-character cap is checked; min and max play no part.
        return value.length() <= 16;
    }
    
    @Override
    public boolean isInThisRange(String value, double min, double max){
        return (value.length() >= min && value.length() <= max);
    }
    
    @Override
    public int compareTo(Object o) {
        return 0;
    }
        
    @Override
    public byte[] getData(String value){
        // The array is sized from the character count, capped at 14, and is not padded. "Hello"
        // gives 5 bytes. In a multi-byte encoding, encoded bytes beyond that size are dropped.
        byte[] data = new byte[Math.min(value.length(), MAX_DATA_LENGTH)];
        byte[] v = value.getBytes(CODEPAGE);
        System.arraycopy(v,0,data,0,Math.min(v.length, data.length));
        return data;        
    }

    @Override
    public byte[] getData(String value, double factor, double offset){
        return getData(value);        
    }

    @Override
    public  String getValue(byte[] data){
        int length = data.length;
        // length starts at the full array so a payload without a zero byte decodes completely.
        // {0x41,0x42,0x00,0x43} stops at index 2 and gives "AB".
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                length = i;
                break;
            }            
        }
        return new String(data, 0, length, CODEPAGE);        
    }

    @Override
    public String getValue(byte[] data, double factor, double offset){
        return getValue(data);                
    }

    @Override
    public String getValueAsString(String value){
        return value;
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
        return "%s";
    }
    
    @Override
    public String formatValue(String value, String pattern) {
        return value;
    }
    
    @Override
    public String parseValue(String value) throws Exception{
        return value;
    }
    
    @Override
    public String parseValue(String value, String pattern) throws Exception{
        return value;
    }   
    
    //Values for BMX modules
    
    @Override
    public int getBmxDataWidth(){
        return 15;
    }
    
    @Override
    public byte getBmxIndex(){
        return 12;
    }
    
}
