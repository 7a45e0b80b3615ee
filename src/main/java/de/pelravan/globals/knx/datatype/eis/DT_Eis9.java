package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * DataType: EIS 9, DPT 14.000: 32 Bit Gleitkommawert
 *
 */
public class DT_Eis9 extends DataType<Float> {

	/**
	 * Minimum value: -3.4028235E38
	 */
	public static final float MIN_VALUE = -3.4028235E38F;

	/**
	 * Maximum value: 3.4028235E38
	 */
	public static final float MAX_VALUE = 3.4028235E38F;

	/**
	 * DataType-Constructor
	 * 
	 */
	public DT_Eis9() {
		super(10000090, "EIS 9 (4 Byte FP)");
	}

	/**
	 * DataType-Constructor
	 * 
	 * @param id
	 *            (int): Unique ID for DataType
	 * @param sDescription
	 *            (String): Description of DataType
	 */
	protected DT_Eis9(int id, String sDescription) {
		super(id, sDescription);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getDoubleValue(java.lang.Object)
	 */
	@Override
	public Double getDoubleValue(Float dataValue) {
		return Double.valueOf(dataValue.doubleValue());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getDataValue(java.lang.Double)
	 */
	@Override
	public Float getDataValue(Double value) {
		// Rounds to the nearest float; doubles beyond the float range become infinity, and 0.1
		// becomes about 0.100000001.
		return Float.valueOf(value.floatValue());
	}

	/**
	 * Get the upper limit of datatype
	 * 
	 * @return upper limit
	 */
	@Override
	public Float getMaxValue() {
		return Float.valueOf(MAX_VALUE);
	}

	/**
	 * Get the lower limit of datatype
	 * 
	 * @return lower limit
	 */
	@Override
	public Float getMinValue() {
		return Float.valueOf(MIN_VALUE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getValueInRange(java.lang.Object,
	 * double, double)
	 */
	@Override
	public Float getValueInRange(Float iValue, double dMultiplicator, double dOffset) {
		// Call super-method and pass DataType-specific values
		return super.getValueInRange(iValue, dMultiplicator, dOffset, MIN_VALUE, MAX_VALUE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#isInRange(java.lang.Object, double,
	 * double)
	 */
	@Override
	public boolean isInRange(Float iValue, double dMultiplicator, double dOffset) {
		// Call super-method and pass DataType-specific values
		return super.isInRange(iValue, dMultiplicator, dOffset, MIN_VALUE, MAX_VALUE);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getValueInThisRange(java.lang.Object,
	 * double, double)
	 */
	@Override
	public Float getValueInThisRange(Float iValue, double dMinValue, double dMaxValue) {
		// MIN_VALUE is -Float.MAX_VALUE, not Float.MIN_VALUE (the smallest positive float), so the
		// type range spans all finite floats.
		float fCurrentMinValue = (float) ((double) MIN_VALUE < dMinValue ? dMinValue : (double) MIN_VALUE);
		float fCurrentMaxValue = (float) ((double) MAX_VALUE > dMaxValue ? dMaxValue : (double) MAX_VALUE);

		// NaN compares false both ways, so a NaN input is returned unclamped.
		return iValue.floatValue() < fCurrentMinValue //
				? fCurrentMinValue //
				: iValue.floatValue() > fCurrentMaxValue //
						? fCurrentMaxValue //
						: iValue.floatValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#isInThisRange(java.lang.Object,
	 * double, double)
	 */
	@Override
	public boolean isInThisRange(Float iValue, double dMinValue, double dMaxValue) {
		// A NaN input yields false, because both comparisons fail.
		return iValue.floatValue() >= Math.max((double) MIN_VALUE, dMinValue) //
				&& iValue.floatValue() <= Math.min((double) MAX_VALUE, dMaxValue);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getData(java.lang.Object)
	 */
	@Override
	public byte[] getData(Float fValue) {
		// Create Integer from float
		int i = Float.floatToIntBits(fValue.floatValue());

		// Create byte-array from integer
		byte[] dataBytes = { (byte) ((i & 0xFF000000) >> 24), //
				(byte) ((i & 0xFF0000) >> 16), //
				(byte) ((i & 0xFF00) >> 8), //
				(byte) (i & 0xFF) };

		// Big-endian IEEE 754 single precision: 1.0f has bits 0x3F800000 and is sent as 3F 80 00
		// 00. floatToIntBits maps every NaN to one canonical bit pattern.
		return dataBytes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getData(java.lang.Object, double,
	 * double)
	 */
	@Override
	public byte[] getData(Float afValue, double dMultiplicator, double dOffset) {
		// Set return value
		float fValue = (float) ((afValue.floatValue() - dOffset) / dMultiplicator);

		// Computed in double, then narrowed to float: value 25, offset 5, multiplicator 4 gives
		// 5.0.
		return getData(Float.valueOf(fValue));
	}

	/**
	 * Get the value of the datatype from byte-array-input
	 * 
	 * @param data
	 *            (byte[]): array of bytes
	 * @return value of the datatype
	 */
	@Override
	public Float getValue(byte[] data) {
		// Inverse of getData, with data[0] as the most significant byte. & 255 stops each byte's
		// sign extension from overwriting higher bits in the OR. At least four bytes are required;
		// extra bytes are ignored.
		return Float.intBitsToFloat( //
				(data[3] & 255) | //
						((data[2] & 255) << 8) | //
						((data[1] & 255) << 16) | //
						((data[0] & 255) << 24));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getValue(byte[], double, double)
	 */
	@Override
	public Float getValue(byte[] data, double dMultiplicator, double dOffset) {
		// Get value
		float fValue = getValue(data).floatValue();

		// Set multiplicator and offset
		Double dTransValue = Double.valueOf((double) fValue * dMultiplicator + dOffset);

		// Return multiplied value
		return dTransValue.floatValue();
	}

	/**
	 * Get the value as String
	 * 
	 * @return Value as String
	 */
	@Override
	public String getValueAsString(Float value) {
		return value.toString();
	}

	/**
	 * Get unit of measurement
	 * 
	 * @return unit of measurement
	 */
	@Override
	public String getValuePostfix() {
		return "";
	}

	/**
	 * Get prefix of value (e.g. showing "<" when value below min-value).
	 * Nothing special for this datatype.
	 * 
	 * @return empty string
	 */
	@Override
	public String getValuePrefix() {
		return "";
	}

	/**
	 * Get the printf-format of datatype
	 * 
	 * @return printf-format of datatype
	 */
	@Override
	public String getPrintfFormat() {
		return "%f";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#formatValue(java.lang.Object,
	 * java.lang.String)
	 */
	@Override
	public String formatValue(Float value, String sFormat) {
		df.applyPattern(sFormat);
		return df.format(value);
	}

	/**
	 * Parse value by the basic-parsing implemented by DataType. This method is only
	 * used with CommonObjects-parsing. Values have to be send without any format!
	 * Otherwise the parsing does not work. For formatted values please use method
	 * parseValue(String, String).
	 * 
	 * @param value
	 *            Value to parse (unformated).
	 * 
	 * @return Value as EIS-Value
	 * @throws Exception
	 *             Exception if parsing fails.
	 */
	@Override
	public Float parseValue(String value) throws Exception {
		// Float.parseFloat also accepts "NaN", "Infinity", exponents like "1e3" and a trailing
		// "f", and trims surrounding whitespace.
		return Float.parseFloat(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#parseValue(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Float parseValue(String value, String format) throws Exception {
		try {
			if (format == null) {
				// A null format gives null instead of falling back to Float.parseFloat.
				return null;
			}

			DecimalFormat df = new DecimalFormat(format);
			Number data = df.parse(value);

			// DecimalFormat.parse may return a Long or a Double, so floatValue converts either
			// one.
			return Float.valueOf(data.floatValue());
		} catch (ParseException pe) {
			// If the pattern parse fails, the plain float parse is tried, and its
			// NumberFormatException propagates.
			return Float.parseFloat(value);
		}
	}

	/**
	 * Get lenght of datatype in BMX-protokoll
	 * 
	 * @return lenght of datatype in BMX-protokoll
	 */
	@Override
	public int getBmxDataWidth() {
		return 8;
	}

	/**
	 * Get index of datatype
	 * 
	 * @return index of datatype
	 */
	@Override
	public byte getBmxIndex() {
		return (byte) 9;
	}
}
