package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * DataType: EIS 6, DPT 5.001: 8 bit without sign
 *
 */
public class DT_Eis6 extends DataType<Integer> {

	/**
	 * Minimum value: 0
	 */
	public static final int MIN_VALUE = 0;

	/**
	 * Maximum value: 100
	 */
	public static final int MAX_VALUE = 100;

	/**
	 * DataType-Constructor
	 * 
	 */
	public DT_Eis6() {
		super(10000060, "EIS 6 (1 Byte)");
	}

	/**
	 * DataType-Constructor
	 * 
	 * @param id
	 *            (int): Unique ID for DataType
	 * @param sDescription
	 *            (String): Description of DataType
	 */
	protected DT_Eis6(int id, String sDescription) {
		// Lets subclasses reuse this conversion under their own ID and description.
		super(id, sDescription);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getDoubleValue(java.lang.Object)
	 */
	@Override
	public Double getDoubleValue(Integer dataValue) {
		return Double.valueOf(dataValue.doubleValue());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getDataValue(java.lang.Double)
	 */
	@Override
	public Integer getDataValue(Double value) {
		// intValue truncates toward zero, so 49.9 gives 49 and -0.5 gives 0.
		return Integer.valueOf(value.intValue());
	}

	/**
	 * Get the upper limit of datatype
	 * 
	 * @return upper limit
	 */
	@Override
	public Integer getMaxValue() {
		return Integer.valueOf(MAX_VALUE);
	}

	/**
	 * Get the lower limit of datatype
	 * 
	 * @return lower limit
	 */
	@Override
	public Integer getMinValue() {
		return Integer.valueOf(MIN_VALUE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getValueInRange(java.lang.Object,
	 * double, double)
	 */
	@Override
	public Integer getValueInRange(Integer iValue, double dMultiplicator, double dOffset) {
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
	public boolean isInRange(Integer iValue, double dMultiplicator, double dOffset) {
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
	public Integer getValueInThisRange(Integer iValue, double dMinValue, double dMaxValue) {
		// The effective range is the overlap of 0..100 and the caller's range, truncated to int;
		// dMinValue 10.7 gives 10, and dMaxValue 250 is capped at 100.
		int iCurrentMinValue = (int) ((double) MIN_VALUE < dMinValue ? dMinValue : (double) MIN_VALUE);
		int iCurrentMaxValue = (int) ((double) MAX_VALUE > dMaxValue ? dMaxValue : (double) MAX_VALUE);

		// Below the lower bound returns the lower bound, above the upper returns the upper; 120
		// with the full range gives 100.
		return iValue.intValue() < iCurrentMinValue //
				? iCurrentMinValue //
				: iValue.intValue() > iCurrentMaxValue //
						? iCurrentMaxValue //
						: iValue.intValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#isInThisRange(java.lang.Object,
	 * double, double)
	 */
	@Override
	public boolean isInThisRange(Integer iValue, double dMinValue, double dMaxValue) {
		// Bounds are compared as doubles without truncation, so with dMinValue 10.7 the value 10
		// is out of range here, while getValueInThisRange returns 10.
		return iValue.intValue() >= Math.max((double) MIN_VALUE, dMinValue) //
				&& iValue.intValue() <= Math.min((double) MAX_VALUE, dMaxValue);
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
	public byte[] getData(Integer iValue) {
		// Scales percent to a raw byte: 50 * 255 / 100 = 127.5 rounds to 128, and 100 gives 255, which
		// the byte cast stores as 0xFF (-1 signed). There is no clamping here, so 101 gives 258,
		// which wraps to 2.
		return new byte[] { (byte) (int) Math.round(iValue.intValue() * 255 / 100.0) };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getData(java.lang.Object, double,
	 * double)
	 */
	@Override
	public byte[] getData(Integer aiValue, double dMultiplicator, double dOffset) {
		// Set return value
		int iValue = (int) ((aiValue.intValue() - dOffset) / dMultiplicator);

		// The value was mapped back with (value - offset) / multiplicator and truncated toward
		// zero; with multiplicator 2 and offset 10, 60 becomes 25 before percent scaling.
		return getData(Integer.valueOf(iValue));
	}

	/**
	 * Get the value of the datatype from byte-array-input
	 * 
	 * @param data
	 *            (byte[]): array of bytes
	 * @return value of the datatype
	 */
	@Override
	public Integer getValue(byte[] data) {
		// Inverse of getData: & 255 reads the byte as unsigned, so 0xFF is 255, not -1. 255 / 2.55
		// = 100 and 128 / 2.55 = 50.2, which rounds to 50. Only data[0] is read, and an empty
		// array throws ArrayIndexOutOfBoundsException.
		return (int) Math.round((double) (data[0] & 255) / 2.55);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#getValue(byte[], double, double)
	 */
	@Override
	public Integer getValue(byte[] data, double dMultiplicator, double dOffset) {
		// Get value
		int iValue = getValue(data).intValue();

		// Set multiplicator and offset
		Double dTransValue = Double.valueOf((double) iValue * dMultiplicator + dOffset);

		// Return multiplied value
		return dTransValue.intValue();
	}

	/**
	 * Get the value as String
	 * 
	 * @return Value as String
	 */
	@Override
	public String getValueAsString(Integer value) {
		return value.toString();
	}

	/**
	 * Get unit of measurement
	 * 
	 * @return unit of measurement
	 */
	@Override
	public String getValuePostfix() {
		return "%";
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
		return "%d";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#formatValue(java.lang.Object,
	 * java.lang.String)
	 */
	@Override
	public String formatValue(Integer value, String sFormat) {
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
	public Integer parseValue(String value) throws Exception {
		// Only a plain signed integer is accepted; "50%" or "50.0" throw NumberFormatException.
		// There is no range check, so 150 is returned as is.
		return Integer.parseInt(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.pelravan.globals.knx.datatype.DataType#parseValue(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Integer parseValue(String value, String format) throws Exception {
		try {
			// A null format gives null instead of falling back to the plain integer parse.
			if (format == null) {
				return null;
			}

			DecimalFormat df = new DecimalFormat(format);
			Number data = df.parse(value);

			// Fractions are truncated: "12.7" with pattern "0.0" gives 12.
			return Integer.valueOf(data.intValue());
		} catch (ParseException pe) {
			// If the pattern parse fails, a plain integer parse is tried, and its
			// NumberFormatException propagates.
			return Integer.parseInt(value);
		}
	}

	/**
	 * Get lenght of datatype in BMX-protokoll
	 * 
	 * @return lenght of datatype in BMX-protokoll
	 */
	@Override
	public int getBmxDataWidth() {
		return 5;
	}

	/**
	 * Get index of datatype
	 * 
	 * @return index of datatype
	 */
	@Override
	public byte getBmxIndex() {
		return (byte) 4;
	}
}
