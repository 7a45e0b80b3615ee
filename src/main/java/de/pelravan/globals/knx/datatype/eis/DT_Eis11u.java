/*
 * Converts an unsigned 32-bit value, held as a Long from 0 to 0xFFFFFFFF, to and from four
 * big-endian bytes. getData and getValue do the raw coding, and their scale/offset overloads apply
 * (value - offset) / scale on write and raw * scale + offset on read. getDataValue clamps into the
 * unsigned range, and the ThisRange pair narrows it further, using scale and offset as a lower and
 * an upper bound. Parsing tries an optional DecimalFormat pattern and falls back to
 * Long.parseLong.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * EIS11u / 10000111 / 4-byte wide.
 */
public class DT_Eis11u extends DataType<Long>
{

   private final static long MIN_VALUE = 0;
   private final static long MAX_VALUE = 0xFFFFFFFFL;

   /**
    * EIS 11u (4 Byte unsigned Value)
    */
   public DT_Eis11u()
   {
      super(10000111, "EIS 11u (4 Byte unsigned Value)");
   }

   protected DT_Eis11u(int dataTypeId, String dataTypeName)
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
   public Double getDoubleValue(Long value)
   {
      return value.doubleValue();
   }

   @Override
   public Long getDataValue(Double value)
   {
      // The double is truncated to a long before clamping, so -3.7 becomes -3 and then 0, and 5e9
      // becomes 4294967295.
      return Long.valueOf((long) Math.max(MIN_VALUE, Math.min(MAX_VALUE, value.longValue())));
   }

   @Override
   public Long getMaxValue()
   {
      return Long.valueOf(MAX_VALUE);
   }

   @Override
   public Long getMinValue()
   {
      return Long.valueOf(MIN_VALUE);
   }

   @Override
   public Long getValueInRange(Long value, double scale, double offset)
   {
      return super.getValueInRange(value, scale, offset, MIN_VALUE, MAX_VALUE);
   }

   @Override
   public boolean isInRange(Long value, double scale, double offset)
   {
      return super.isInRange(value, scale, offset, MIN_VALUE, MAX_VALUE);
   }

   /*
    * (non-Javadoc)
    * @see de.pelravan.globals.knx.datatype.DataType#getValueInThisRange(java.lang.Object, double, double)
    */
   @Override
   public Long getValueInThisRange(Long value, double scale, double offset)
   {
      // A null value counts as 0; value 5000000000 with scale 10 and offset 0xFFFFFFFF gives
      // 4294967295.
      return Long.valueOf(Math.max((long) (scale >= MIN_VALUE ? scale : MIN_VALUE), Math.min(value != null ? value.longValue() : MIN_VALUE, (long) (offset <= MAX_VALUE ? offset : MAX_VALUE))));
   }

   /*
    * (non-Javadoc)
    * @see DataType#isInThisRange(java.lang.Object, double, double)
    */
   @Override
   public boolean isInThisRange(Long value, double scale, double offset)
   {
      return (value.longValue() >= Math.max(MIN_VALUE, scale) && value.longValue() <= Math.min(MAX_VALUE, offset));
   }

   @Override
   public int compareTo(Object arg0)
   {
      // ordering is not implemented, all values compare as equal
      return 0;
   }

   @Override
   public byte[] getData(Long value)
   {
      // Only the low 32 bits are written, most significant first, so 4294967294 becomes 0xFF,
      // 0xFF, 0xFF, 0xFE. The first mask, an int literal, widens to long with its sign bits set,
      // but the byte cast keeps only the low eight bits after the shift, so the output is
      // unaffected.
      return new byte[] {(byte) ((value.longValue() & 0xFF000000) >> 24), (byte) ((value.longValue() & 0x00FF0000) >> 16), (byte) ((value.longValue() & 0x0000FF00) >> 8), (byte) (value.longValue() & 0x000000FF)};
   }

   @Override
   public byte[] getData(Long value, double scale, double offset)
   {
      return getData(Long.valueOf((long) ((value.longValue() - offset) / scale)));
   }

   @Override
   public Long getValue(byte[] data)
   {
      // Each byte is widened to long before shifting, so a first byte of 0xFF lands in bit 31
      // without making the result negative; 0xFF, 0xFF, 0xFF, 0xFF reads as 4294967295.
      return Long.valueOf(((long) (data[0] & 0xFF) << 24) | ((long) (data[1] & 0xFF) << 16) | ((long) (data[2] & 0xFF) << 8) | (data[3] & 0xFF));
   }

   @Override
   public Long getValue(byte[] data, double scale, double offset)
   {
      // Raw 100 with scale 3 and offset 1 gives 301, truncated toward zero.
      return Long.valueOf(Double.valueOf(getValue(data).longValue() * scale + offset).longValue());
   }

   @Override
   public String getValueAsString(Long value)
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
   public String formatValue(Long value, String pattern)
   {
      df.applyPattern(pattern);
      df.setMultiplier(1);
      return df.format(value);
   }

   @Override
   public Long parseValue(String value) throws Exception
   {
      return Long.valueOf(Long.parseLong(value));
   }

   @Override
   public Long parseValue(String value, String pattern) throws Exception
   {
      try
      {
         if (null == pattern)
            return null;
         DecimalFormat df_url = new DecimalFormat(pattern);
         // Fractions truncate and no range check applies, so "-1" is returned as -1 even though
         // the type is unsigned.
         return Long.valueOf(df_url.parse(value).longValue());
      }
      catch (ParseException e)
      {
         return Long.valueOf(Long.parseLong(value));
      }
   }
}
