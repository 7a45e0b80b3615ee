/*
 * Converts a signed 32-bit value, held as an Integer, to and from four big-endian bytes. getData
 * and getValue do the raw coding, and the scale/offset overloads use (value - offset) / scale on
 * write and raw * scale + offset on read. Because the bounds are the whole int range, clamping in
 * getDataValue only matters for doubles outside it. The ThisRange pair reads scale and offset as a
 * lower and an upper bound, and parsing tries an optional DecimalFormat pattern, then
 * Integer.parseInt.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * EIS11s / 10000110 / 4-byte wide.
 */
public class DT_Eis11s extends DataType<Integer>
{

   private final static int MIN_VALUE = Integer.MIN_VALUE;
   private final static int MAX_VALUE = Integer.MAX_VALUE;

   /**
    * EIS 11s (4 Byte Value)
    */
   public DT_Eis11s()
   {
      super(10000110, "EIS 11s (4 Byte Value)");
   }

   protected DT_Eis11s(int dataTypeId, String dataTypeName)
   {
      super(dataTypeId, dataTypeName);
   }

   @Override
   public int getBmxDataWidth()
   {
      return 8;
   }

   @Override
   public byte getBmxIndex()
   {
      return 10;
   }

   @Override
   public Double getDoubleValue(Integer value)
   {
      return value.doubleValue();
   }

   @Override
   public Integer getDataValue(Double value)
   {
      // Values beyond the int range clamp to its ends; NaN passes through both Math calls, and the
      // cast then turns it into 0.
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
    * @see DataType#getValueInThisRange(java.lang.Object, double, double)
    */
   @Override
   @SuppressWarnings("boxing")
   public Integer getValueInThisRange(Integer value, double scale, double offset)
   {
      // A null value counts as 0; value 50 with scale -10 and offset 20 gives 20, while scale 30
      // with offset 20 gives 30 because the lower bound wins.
      return Math.max((int) (scale >= MIN_VALUE ? scale : MIN_VALUE), Math.min(value != null ? value.intValue() : 0, (int) (offset <= MAX_VALUE ? offset : MAX_VALUE)));
   }

   /*
    * (non-Javadoc)
    * @see DataType#isInThisRange(java.lang.Object, double, double)
    */
   @Override
   public boolean isInThisRange(Integer value, double scale, double offset)
   {
      return (value.intValue() >= Math.max(MIN_VALUE, scale) && value.intValue() <= Math.min(MAX_VALUE, offset));
   }

   @Override
   public int compareTo(Object arg0)
   {
      // ordering is not implemented, all values compare as equal
      return 0;
   }

   @Override
   @SuppressWarnings("boxing")
   public byte[] getData(Integer value)
   {
      // Writes the most significant byte first, so 0x12345678 becomes 0x12, 0x34, 0x56, 0x78; the
      // arithmetic shift on a negative value only changes bits that the byte cast discards.
      return new byte[] {(byte) ((value & 0xFF000000) >> 24), (byte) ((value & 0x00FF0000) >> 16), (byte) ((value & 0x0000FF00) >> 8), (byte) (value & 0x000000FF)};
   }

   @Override
   public byte[] getData(Integer value, double scale, double offset)
   {
      // The quotient is cast to int before encoding, so results beyond the int range saturate at
      // its ends rather than wrap.
      return getData(Integer.valueOf((int) ((value.intValue() - offset) / scale)));
   }

   @Override
   @SuppressWarnings("boxing")
   public Integer getValue(byte[] data)
   {
      // Shifting the first byte into bit 31 restores the sign, so 0xFF, 0xFF, 0xFF, 0xFE reads as
      // -2.
      return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
   }

   @Override
   public Integer getValue(byte[] data, double scale, double offset)
   {
      // Raw 1000 with scale 2 and offset -5 gives 1995. The product is formed in double, so it
      // does not wrap, and the final conversion saturates at the int range.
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
