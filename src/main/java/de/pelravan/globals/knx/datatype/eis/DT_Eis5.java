/*
 * Converts between Java doubles and this type's 2-byte float, with the byte encoding itself done
 * by EISGenerator; around it sit clamping, range checks, scaling and text formatting. Scaled
 * values go out as raw = (value - offset) / scale and come back as raw * scale + offset, so the
 * scaled getData and getValue use the same scale and offset in opposite directions. The range
 * methods bound a value to the type's limits, intersected with any limits the caller passes.
 * Subclasses reuse all of this and set only an id and a name through the protected constructor.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.evbelor.net.bmx.eis.EISGenerator;
import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * EIS5 / 10000050 / 2-byte wide: KNX 2-byte float (sign, 4-bit exponent, 11-bit mantissa in
 * 0.01 steps), high byte first; the conversion is EISGenerator's.
 */
public class DT_Eis5 extends DataType<Double>
{

   /**
    * Limits of the encodable range; getValueInRange, isInRange and both *ThisRange methods clip
    * against these two.
    */
   private final static double MIN_VALUE = -671088.64;
   private final static double MAX_VALUE = 670760.96;

   /**
    * EIS 5 (2 Byte FP)
    */
   public DT_Eis5()
   {
      super(10000050, "EIS 5 (2 Byte FP)");
   }

   /**
    * Used by the DPT subclasses, which keep every conversion and change only the id and the name.
    */
   protected DT_Eis5(int dataTypeId, String dataTypeName)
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
      return 5;
   }

   @Override
   public Double getDoubleValue(Double value)
   {
      return value;
   }

   @Override
   public Double getDataValue(Double value)
   {
      return value;
   }

   @Override
   public Double getMaxValue()
   {
      return MAX_VALUE;
   }

   @Override
   public Double getMinValue()
   {
      return MIN_VALUE;
   }

   @Override
   public Double getValueInRange(Double value, double scale, double offset)
   {
      return super.getValueInRange(value, scale, offset, MIN_VALUE, MAX_VALUE);
   }

   @Override
   public boolean isInRange(Double value, double scale, double offset)
   {
      return super.isInRange(value, scale, offset, MIN_VALUE, MAX_VALUE);
   }

   @Override
   public Double getValueInThisRange(Double value, double min, double max)
   {
      // Clamps into the intersection of the type limits and [min, max]. For value 900000, min 0
      // and max 1000: max(max(MIN_VALUE, 0), min(900000, min(MAX_VALUE, 1000))) = max(0, 1000) =
      // 1000.
      return Math.max(Math.max(MIN_VALUE, min), Math.min(value.doubleValue(), Math.min(MAX_VALUE, max)));
   }

   @Override
   public boolean isInThisRange(Double value, double min, double max)
   {
      // Uses the same intersection as getValueInThisRange, with both bounds inclusive.
      return value.doubleValue() >= Math.max(MIN_VALUE, min) && value.doubleValue() <= Math.min(MAX_VALUE, max);
   }

   @Override
   public int compareTo(Object arg0)
   {
      // ordering is not implemented, all values compare as equal
      return 0;
   }

   @Override
   public byte[] getData(Double value)
   {
      return EISGenerator.eis5ToByte(value.doubleValue());
   }

   @Override
   public byte[] getData(Double value, double scale, double offset)
   {
      // Removes offset and scale before encoding. For value 25, scale 0.5 and offset 5, the raw
      // value encoded is (25 - 5) / 0.5 = 40.
      return getData((value.doubleValue() - offset) / scale);
   }

   @Override
   public Double getValue(byte[] data)
   {
      return EISGenerator.byteToEis5(data);
   }

   @Override
   public Double getValue(byte[] data, double scale, double offset)
   {
      // Inverse of the scaled getData. Raw 40 with scale 0.5 and offset 5 gives 40 * 0.5 + 5 = 25.
      return getValue(data).doubleValue() * scale + offset;
   }

   @Override
   public String getValueAsString(Double value)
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
   public String formatValue(Double value, String pattern)
   {
      // df is inherited, so the pattern applied here stays on it for later calls. applyPattern
      // sets a multiplier of 100 for a percent pattern; the next line resets it to 1, so value 50
      // with "0%" prints "50%", not "5000%".
      df.applyPattern(pattern);
      df.setMultiplier(1);
      return df.format(value);
   }

   @Override
   public Double parseValue(String value) throws Exception
   {
      // Non-numeric text throws NumberFormatException and null throws NullPointerException; both
      // pass to the caller.
      return Double.parseDouble(value);
   }

   @Override
   public Double parseValue(String value, String pattern) throws Exception
   {
      try
      {
         if (null == pattern)
            return null;
         // DecimalFormat.parse reads the longest leading part it understands and ignores the rest.
         // It throws ParseException only when nothing at the start parses, and then
         // Double.parseDouble gets the whole text.
         return new DecimalFormat(pattern).parse(value).doubleValue();
      }
      catch (ParseException e)
      {
         return Double.parseDouble(value);
      }
   }
}
