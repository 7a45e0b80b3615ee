/*
 * Converts a signed 8-bit value, held as an Integer from -128 to 127, to and from a single byte.
 * getData and getValue do the raw coding, and their scale/offset overloads apply (value - offset)
 * / scale on write and raw * scale + offset on read. getDataValue clamps doubles into the byte
 * range, and the ThisRange pair also uses scale and offset as a lower and an upper bound. Parsing
 * tries an optional DecimalFormat pattern, then Integer.parseInt.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * EIS14s / 10000140 / 1-byte wide.
 */
public class DT_Eis14s extends DataType<Integer>
{

   private final static int MIN_VALUE = -128;
   private final static int MAX_VALUE = +127;

   /**
    * EIS 14s (1 Byte signed)
    */
   public DT_Eis14s()
   {
      super(10000140, "EIS 14s (1 Byte signed)");
   }

   protected DT_Eis14s(int dataTypeId, String dataTypeName)
   {
      super(dataTypeId, dataTypeName);
   }

   @Override
   public int getBmxDataWidth()
   {
      return 5;
   }

   @Override
   public byte getBmxIndex()
   {
      return 11;
   }

   @Override
   public Double getDoubleValue(Integer value)
   {
      return value.doubleValue();
   }

   @Override
   public Integer getDataValue(Double value)
   {
      // An input of 300 gives 127, -1000 gives -128, and -2.9 truncates to -2.
      return (int) Math.max(MIN_VALUE, Math.min(MAX_VALUE, value.doubleValue()));
   }

   @Override
   public Integer getMaxValue()
   {
      return MAX_VALUE;
   }

   @Override
   public Integer getMinValue()
   {
      return MIN_VALUE;
   }

   @Override
   public Integer getValueInRange(Integer value, double scale, double offset)
   {
      return super.getValueInRange(value, scale, offset, MIN_VALUE, MAX_VALUE);
   }

   @Override
   public boolean isInRange(Integer value, double scale, double offset)
   {
      return super.isInRange(value, scale, offset, MIN_VALUE, MAX_VALUE);
   }

   /*
    * (non-Javadoc)
    * @see de.pelravan.globals.knx.datatype.DataType#getValueInThisRange(java.lang.Object, double, double)
    */
   @Override
   public Integer getValueInThisRange(Integer value, double scale, double offset)
   {
      // A null value counts as 0; value -100 with scale -50 and offset 50 gives -50.
      return Math.max(scale >= MIN_VALUE ? (int) scale : MIN_VALUE, Math.min(value != null ? value.intValue() : 0, offset <= MAX_VALUE ? (int) offset : MAX_VALUE));
   }

   /*
    * (non-Javadoc)
    * @see DataType#isInThisRange(java.lang.Object, double, double)
    */
   @Override
   public boolean isInThisRange(Integer value, double scale, double offset)
   {
      // Requires a non-null value. Bounds below -128 or above 127 are replaced by the type limits,
      // and the comparison is made in double.
      return (value.intValue() >= Math.max(MIN_VALUE, scale) && value.intValue() <= Math.min(MAX_VALUE, offset));
   }

   @Override
   public int compareTo(Object arg0)
   {
      // ordering is not implemented, all values compare as equal
      return 0;
   }

   @Override
   public byte[] getData(Integer value)
   {
      // Keeps the low eight bits in two's complement, so -1 becomes 0xFF and an out-of-range 200
      // becomes 0xC8, which reads back as -56.
      return new byte[] {value.byteValue()};
   }

   @Override
   public byte[] getData(Integer value, double scale, double offset)
   {
      // Value 8 with offset 10 and scale 0.5 gives -4, the inverse of the scaled getValue.
      return getData(Integer.valueOf((int) ((value.intValue() - offset) / scale)));
   }

   @Override
   public Integer getValue(byte[] data)
   {
      // The byte is sign-extended, so 0x80 reads as -128.
      return (int) data[0];
   }

   @Override
   public Integer getValue(byte[] data, double scale, double offset)
   {
      // Raw -4 with scale 0.5 and offset 10 gives 8.
      return Double.valueOf(getValue(data).intValue() * scale + offset).intValue();
   }

   @Override
   public String getValueAsString(Integer value)
   {
      return value.toString();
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
   public String getPrintfFormat()
   {
      return "%d";
   }

   @Override
   public String formatValue(Integer value, String pattern)
   {
      df.applyPattern(pattern);
      df.setMultiplier(1);
      return df.format(value);
   }

   @Override
   public Integer parseValue(String value) throws Exception
   {
      return Integer.parseInt(value);
   }

   @Override
   public Integer parseValue(String value, String pattern) throws Exception
   {
      try
      {
         if (null == pattern)
            return null;
         DecimalFormat df_url = new DecimalFormat(pattern);
         return df_url.parse(value).intValue();
      }
      catch (ParseException e)
      {
         return Integer.parseInt(value);
      }
   }
}
