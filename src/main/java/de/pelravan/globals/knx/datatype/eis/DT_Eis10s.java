/*
 * Converts a signed 16-bit value, held as a Short, to and from two big-endian bytes. The
 * scale/offset overloads of getData and getValue are inverses: writing computes (value - offset) /
 * scale before encoding, and reading computes raw * scale + offset after decoding. getDataValue
 * clamps to the Short range, and the ThisRange pair narrows further, using the scale and offset
 * arguments as bounds. Strings are parsed through an optional DecimalFormat pattern, falling back
 * to Short.parseShort.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * EIS10s / 10000100 / 2-byte wide.
 */
public class DT_Eis10s extends DataType<Short>
{

   private final static Short MIN_VALUE = (short) Short.MIN_VALUE;
   private final static Short MAX_VALUE = (short) Short.MAX_VALUE;

   /**
    * EIS 10s (2 Byte Value)
    */
   public DT_Eis10s()
   {
      super(10000100, "EIS 10s (2 Byte Value)");
   }

   protected DT_Eis10s(int dataTypeId, String dataTypeName)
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
   public Double getDoubleValue(Short value)
   {
      return value.doubleValue();
   }

   @Override
   public Short getDataValue(Double value)
   {
      // Both bounds unbox to double, so the clamp happens before the short cast and the result
      // cannot wrap; fractions truncate toward zero, so -1.5 gives -1.
      return (short) Math.max(MIN_VALUE, Math.min(MAX_VALUE, value.doubleValue()));
   }

   @Override
   public Short getMaxValue()
   {
      return MAX_VALUE;
   }

   @Override
   public Short getMinValue()
   {
      return MIN_VALUE;
   }

   @Override
   public Short getValueInRange(Short value, double scale, double offset)
   {
      return super.getValueInRange(value, scale, offset, MIN_VALUE, MAX_VALUE);
   }

   @Override
   public boolean isInRange(Short value, double scale, double offset)
   {
      return super.isInRange(value, scale, offset, MIN_VALUE, MAX_VALUE);
   }

   /*
    * (non-Javadoc)
    * @see DataType#getValueInThisRange(java.lang.Object, double, double)
    */
   @Override
   public Short getValueInThisRange(Short value, double scale, double offset)
   {
      // A null value counts as 0, so scale -10 with offset 10 gives 0, and value 500 with the same
      // bounds gives 10.
      return (short) Math.max(scale >= MIN_VALUE ? (short) scale : MIN_VALUE, Math.min(value != null ? value.shortValue() : 0, offset <= MAX_VALUE ? (short) offset : MAX_VALUE));
   }

   /*
    * (non-Javadoc)
    * @see DataType#isInThisRange(java.lang.Object, double, double)
    */
   @Override
   public boolean isInThisRange(Short value, double scale, double offset)
   {
      return (value.shortValue() >= Math.max(MIN_VALUE, scale) && value.shortValue() <= Math.min(MAX_VALUE, offset));
   }

   @Override
   public int compareTo(Object arg0)
   {
      // ordering is not implemented, all values compare as equal
      return 0;
   }

   @Override
   public byte[] getData(Short value)
   {
      // Writes the high byte first: -2 becomes 0xFF, 0xFE, because the sign-extended bits above 16
      // are masked off.
      return new byte[] {(byte) ((value.shortValue() & 0xFF00) >> 8), (byte) (value.shortValue() & 0xFF)};
   }

   @Override
   public byte[] getData(Short value, double scale, double offset)
   {
      // Value 60 with offset 10 and scale 0.5 gives (60 - 10) / 0.5 = 100, which is sent as 0x00,
      // 0x64.
      return getData(Short.valueOf((short) ((value.shortValue() - offset) / scale)));
   }

   @Override
   public Short getValue(byte[] data)
   {
      // The final short cast restores the sign, so 0xFF, 0xFE reads back as -2.
      return (short) ((((short) (data[0] & 0xFF)) << 8) | (short) (data[1] & 0xFF));
   }

   @Override
   public Short getValue(byte[] data, double scale, double offset)
   {
      // Reading 100 with scale 0.5 and offset 10 gives 60, which undoes the scaled getData.
      return Double.valueOf(getValue(data).shortValue() * scale + offset).shortValue();
   }

   @Override
   public String getValueAsString(Short value)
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
   public String formatValue(Short value, String pattern)
   {
      df.applyPattern(pattern);
      df.setMultiplier(1);
      return df.format(value);
   }

   @Override
   public Short parseValue(String value) throws Exception
   {
      return (short) Short.parseShort(value);
   }

   @Override
   public Short parseValue(String value, String pattern) throws Exception
   {
      try
      {
         if (null == pattern)
            return null;
         DecimalFormat df_url = new DecimalFormat(pattern);
         return df_url.parse(value).shortValue();
      }
      catch (ParseException e)
      {
         // Reached when the pattern parse fails; Short.parseShort then throws
         // NumberFormatException for text that is not an integer or lies outside -32768..32767.
         return (short) Short.parseShort(value);
      }
   }
}
