/*
 * Converts a 1-bit value, held as an Integer from 0 to 1, to and from a one-byte buffer whose
 * lowest bit carries it. getData and getValue do the raw coding, and their scale/offset overloads
 * wrap them in a linear transform. The range methods clamp or test against the type bounds, and
 * the ThisRange pair also reads scale and offset as a lower and an upper bound.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * EIS1 / 10000010 / 1-bit wide.
 */
public class DT_Eis1 extends DataType<Integer>
{

   private final static int MIN_VALUE = 0;
   private final static int MAX_VALUE = 1;

   /**
    * EIS 1 (1 Bit)
    */
   public DT_Eis1()
   {
      super(10000010, "EIS 1 (1 Bit)");
   }

   protected DT_Eis1(int dataTypeId, String dataTypeName)
   {
      super(dataTypeId, dataTypeName);
   }

   @Override
   public int getBmxDataWidth()
   {
      return 1;
   }

   @Override
   public byte getBmxIndex()
   {
      return 1;
   }

   @Override
   public Double getDoubleValue(Integer value)
   {
      return value.doubleValue();
   }

   @Override
   public Integer getDataValue(Double value)
   {
      // Clamps in double arithmetic and then truncates toward zero, so 0.7 gives 0 and -3 gives 0.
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
   public Integer getValueInThisRange(Integer value, double scale, double offset)
   {
      // Scale acts as the lower bound and offset as the upper bound, each narrowed to 0..1, and a
      // null value counts as MIN_VALUE; value 5, scale 0, offset 1 gives max(0, min(5, 1)) = 1. If
      // the lower bound exceeds the upper one, the outer max lets the lower bound win.
      return Math.max(scale >= MIN_VALUE ? (int) scale : MIN_VALUE, Math.min(value != null ? value.intValue() : MIN_VALUE, offset <= MAX_VALUE ? (int) offset : MAX_VALUE));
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
   public byte[] getData(Integer value)
   {
      // Only bit 0 survives, so 2 encodes as 0 and 3 as 1.
      return new byte[] {(byte) (value.byteValue() & 0x01)};
   }

   @Override
   public byte[] getData(Integer value, double scale, double offset)
   {
      return getData(Integer.valueOf((int) ((value.intValue() - offset) / scale)));
   }

   @Override
   public Integer getValue(byte[] data)
   {
      // Ignores the upper seven bits and any bytes after the first.
      return (int) (data[0] & 0x01);
   }

   @Override
   public Integer getValue(byte[] data, double scale, double offset)
   {
      // Computes raw * scale + offset and truncates toward zero, so raw 1 with scale 10 and offset
      // 5 gives 15.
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
   public String formatValue(Integer value, String pattern)
   {
      df.applyPattern(pattern);
      df.setMultiplier(1);
      return df.format(value);
   }

   @Override
   public String getPrintfFormat()
   {
      return "%d";
   }

   @Override
   public Integer parseValue(String value) throws Exception
   {
      return (int) Integer.parseInt(value);
   }

   @Override
   public Integer parseValue(String value, String pattern) throws Exception
   {
      try
      {
         if (null == pattern)
            return null;
         DecimalFormat df_url = new DecimalFormat(pattern);
         // No range check follows, so "5" returns 5 although the type holds only 0 or 1.
         return df_url.parse(value).intValue();
      }
      catch (ParseException e)
      {
         return (int) Integer.parseInt(value);
      }
   }
}
