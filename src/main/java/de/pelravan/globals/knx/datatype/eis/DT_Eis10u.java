/*
 * Converts an unsigned 16-bit value, held as an Integer from 0 to 0xFFFF, to and from two
 * big-endian bytes. getData and getValue do the raw coding, and their scale/offset overloads apply
 * (value - offset) / scale on write and raw * scale + offset on read. getDataValue clamps doubles
 * into the unsigned range, while the ThisRange pair treats scale and offset as a lower and an
 * upper bound intersected with that range. Parsing tries an optional DecimalFormat pattern, then
 * Integer.parseInt.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * EIS10u / 10000101 / 2-byte wide.
 */
public class DT_Eis10u extends DataType<Integer>
{

   private final static int MIN_VALUE = 0;
   private final static int MAX_VALUE = 0xFFFF;

   /**
    * EIS 10u (2 Byte unsigned Value)
    */
   public DT_Eis10u()
   {
      super(10000101, "EIS 10u (2 Byte unsigned Value)");
   }

   protected DT_Eis10u(int dataTypeId, String dataTypeName)
   {
      super(dataTypeId, dataTypeName);
   }

   @Override
   public int getBmxDataWidth()
   {
      return 6;
   }

   @Override
   public byte getBmxIndex()
   {
      return 6;
   }

   @Override
   public Double getDoubleValue(Integer value)
   {
      return value.doubleValue();
   }

   @Override
   public Integer getDataValue(Double value)
   {
      // Negative inputs clamp to 0 and large ones to 65535, and 12.9 truncates to 12.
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
      // A null value is taken as 0, and bounds outside 0..65535 are replaced by the type limits
      // before casting; value 70000 with scale 100 and offset 0xFFFF gives 65535.
      return Math.max(scale >= MIN_VALUE ? (int) scale : MIN_VALUE, Math.min(value != null ? value.intValue() : MIN_VALUE, offset <= MAX_VALUE ? (int) offset : MAX_VALUE));
   }

   /*
    * (non-Javadoc)
    * @see DataType#isInThisRange(java.lang.Object, double, double)
    */
   @Override
   public boolean isInThisRange(Integer value, double scale, double offset)
   {
      // Bounds are compared as doubles, so value 3 with scale 2.5 passes, and a scale below 0 or
      // an offset above 65535 has no effect.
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
      // Bits above 16 are dropped, so 65541 (0x10005) encodes as 0x00, 0x05.
      return new byte[] {(byte) ((value.intValue() & 0xFF00) >> 8), (byte) (value.intValue() & 0xFF)};
   }

   @Override
   public byte[] getData(Integer value, double scale, double offset)
   {
      return getData(Integer.valueOf((int) ((value.intValue() - offset) / scale)));
   }

   @Override
   public Integer getValue(byte[] data)
   {
      // Masking each byte keeps the result unsigned, so 0xFF, 0xFE reads as 65534, not -2.
      return (int) ((data[0] & 0xFF) << 8 | (data[1] & 0xFF));
   }

   @Override
   public Integer getValue(byte[] data, double scale, double offset)
   {
      // Raw 200 with scale 0.5 and offset 5 gives 105; the double result is truncated toward zero.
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
      return "%u";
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
         // Fractional results such as "12.7" under pattern "0.0" truncate to 12, and no range
         // check applies.
         return df_url.parse(value).intValue();
      }
      catch (ParseException e)
      {
         return Integer.parseInt(value);
      }
   }
}
