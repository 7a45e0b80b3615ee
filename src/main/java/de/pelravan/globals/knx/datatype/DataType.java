/*
 * Keeps a registry of data type codecs keyed by integer type codes, and defines the abstract
 * contract each codec follows to convert between raw bytes, typed values of T, doubles and
 * strings. A static initializer fills the private DATATYPE_MAP once, and every lookup
 * (getDataType, getBMXDataType, getDataTypes and the typed getters at the end) reads from it, so
 * all callers share one instance per code. A second static map, EIS_TO_DPT, pairs EIS codes with
 * DPT codes. Protected helpers let subclasses clamp or range-check a value after removing a linear
 * factor and offset, then reapply them.
 */
package de.pelravan.globals.knx.datatype;

import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_12_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_13_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_14;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_19_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_1_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_1_002;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_232_600;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_29;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_5_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_5_003;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_5_005;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_5_010;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_6_010;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_7_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_8_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_9_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_9_002;
import de.pelravan.globals.knx.datatype.dpt.DT_NonDpt_64;
import de.pelravan.globals.knx.datatype.eis.DT_Eis1;
import de.pelravan.globals.knx.datatype.eis.DT_Eis10s;
import de.pelravan.globals.knx.datatype.eis.DT_Eis10u;
import de.pelravan.globals.knx.datatype.eis.DT_Eis11s;
import de.pelravan.globals.knx.datatype.eis.DT_Eis11u;
import de.pelravan.globals.knx.datatype.eis.DT_Eis14s;
import de.pelravan.globals.knx.datatype.eis.DT_Eis14u;
import de.pelravan.globals.knx.datatype.eis.DT_Eis15;
import de.pelravan.globals.knx.datatype.eis.DT_Eis2_abs;
import de.pelravan.globals.knx.datatype.eis.DT_Eis2_rel;
import de.pelravan.globals.knx.datatype.eis.DT_Eis2_switch;
import de.pelravan.globals.knx.datatype.eis.DT_Eis3;
import de.pelravan.globals.knx.datatype.eis.DT_Eis4;
import de.pelravan.globals.knx.datatype.eis.DT_Eis5;
import de.pelravan.globals.knx.datatype.eis.DT_Eis6;
import de.pelravan.globals.knx.datatype.eis.DT_Eis9;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each subclass instance serves as a shared singleton held in DATATYPE_MAP, so per-instance state
 * such as df and title is shared by every caller that looks the type up.
 */
public abstract class DataType<T> implements Comparable<Object> {

	/**
	 * Code 0 is also the fallback that getBMXDataType resolves to when its typeId matches no case.
	 */
	public static final int DATATYPE_UNKNOWN = 0;

	public static final int DATATYPE_UNKNOWN_1BIT = 1;
	public static final int DATATYPE_UNKNOWN_2BIT = 2;
	public static final int DATATYPE_UNKNOWN_3BIT = 3;
	public static final int DATATYPE_UNKNOWN_4BIT = 4;

	/**
	 * In each UNKNOWN_nBYTE constant the value is eight times the byte count in its name, for
	 * example 16BYTE is 128; they are only map keys, and nothing here does arithmetic with them.
	 */
	public static final int DATATYPE_UNKNOWN_1BYTE = 8;
	public static final int DATATYPE_UNKNOWN_2BYTE = 16;
	public static final int DATATYPE_UNKNOWN_3BYTE = 24;
	public static final int DATATYPE_UNKNOWN_4BYTE = 32;
	public static final int DATATYPE_UNKNOWN_5BYTE = 40;
	public static final int DATATYPE_UNKNOWN_6BYTE = 48;
	public static final int DATATYPE_UNKNOWN_7BYTE = 56;
	public static final int DATATYPE_UNKNOWN_8BYTE = 64;
	public static final int DATATYPE_UNKNOWN_10BYTE = 80;
	public static final int DATATYPE_UNKNOWN_12BYTE = 96;
	public static final int DATATYPE_UNKNOWN_16BYTE = 128;
	
	/**
	 * No registry entry is added for this code, so getDataType(DATATYPE_URL) returns null.
	 */
	public static final int DATATYPE_URL = 200;

	public static final int DATATYPE_EIS1				= 10000010;
	public static final int DATATYPE_EIS2_switch		= 10000020;
	public static final int DATATYPE_EIS2_rel			= 10000021;
	public static final int DATATYPE_EIS2_abs			= 10000022;
	public static final int DATATYPE_EIS3				= 10000030;
	public static final int DATATYPE_EIS4				= 10000040;
	public static final int DATATYPE_EIS5				= 10000050;
	public static final int DATATYPE_EIS6				= 10000060;
	public static final int DATATYPE_EIS7				= 10000070;
	public static final int DATATYPE_EIS8				= 10000080;
	public static final int DATATYPE_EIS9				= 10000090;
	public static final int DATATYPE_EIS10s				= 10000100;
	public static final int DATATYPE_EIS10u				= 10000101;
	public static final int DATATYPE_EIS11s				= 10000110;
	public static final int DATATYPE_EIS11u				= 10000111;
	public static final int DATATYPE_EIS12				= 10000120;
	public static final int DATATYPE_EIS13				= 10000130;
	public static final int DATATYPE_EIS14s				= 10000140;
	public static final int DATATYPE_EIS14u				= 10000141;
	public static final int DATATYPE_EIS15				= 10000150;
	/**
	 * Both deprecated codes are registered as extra keys pointing at the same instance as their
	 * current code, so old stored codes still resolve.
	 */
	public static final int DEPRECATED_DATATYPE_DPT6_010= 1006010;
	public static final int DEPRECATED_DATATYPE_DPT29	= 1029000;

	public static final int DATATYPE_NON_DPT_64			= 600640001;

	public static final int DATATYPE_DPT_1				= 100010000;
	public static final int DATATYPE_DPT_1_001			= 200010001;
	public static final int DATATYPE_DPT_1_002			= 200010002;
	public static final int DATATYPE_DPT_1_003			= 200010003;
	public static final int DATATYPE_DPT_1_006			= 200010006;
	public static final int DATATYPE_DPT_1_008			= 200010008;
	public static final int DATATYPE_DPT_1_009			= 200010009;
	public static final int DATATYPE_DPT_1_100			= 200010100;
	public static final int DATATYPE_DPT_2_001			= 200020001;
	public static final int DATATYPE_DPT_3_007			= 200030007;
	public static final int DATATYPE_DPT_4_001			= 200040001;
	public static final int DATATYPE_DPT_5_001			= 200050001;
	public static final int DATATYPE_DPT_5_003			= 200050003;
	public static final int DATATYPE_DPT_5_005			= 200050005;
	public static final int DATATYPE_DPT_5_010			= 200050010;
	public static final int DATATYPE_DPT_6_010			= 200060010;
	public static final int DATATYPE_DPT_7_001			= 200070001;
	public static final int DATATYPE_DPT_8_001			= 200080001;
	public static final int DATATYPE_DPT_9				= 100090000;
	public static final int DATATYPE_DPT_9_001			= 200090001;
	public static final int DATATYPE_DPT_9_002			= 200090002;
	public static final int DATATYPE_DPT_10_001			= 200100001;
	public static final int DATATYPE_DPT_11_001			= 200110001;
	public static final int DATATYPE_DPT_232_600		= 202320600;
	public static final int DATATYPE_DPT_12_001			= 200120001;
	public static final int DATATYPE_DPT_13_001			= 200130001;
	public static final int DATATYPE_DPT_14				= 100140000;
	public static final int DATATYPE_DPT_14_000			= 200140000;
	public static final int DATATYPE_DPT_15_000			= 200150000;
	public static final int DATATYPE_DPT_16_000			= 200160000;
	public static final int DATATYPE_DPT_16_001			= 200160001;
	public static final int DATATYPE_DPT_19_001			= 200190001;
	public static final int DATATYPE_DPT_29				= 100290000;
	public static final int DATATYPE_DPT_29_010			= 200290010;
	public static final int DATATYPE_DPT_29_011			= 200290011;
	public static final int DATATYPE_DPT_29_012			= 200290012;

	/**
	 * Each instance has its own DecimalFormat, and formatDoubleValue changes its pattern in place,
	 * so a pattern applied there remains in effect for later calls on the same instance.
	 */
	protected DecimalFormat df = new DecimalFormat();

	/**
	 * Codes such as EIS7, EIS8, EIS12, EIS13 and most DPT codes get no entry, so looking them up
	 * returns null rather than a codec.
	 */
	private static HashMap<Integer, DataType<?>> DATATYPE_MAP = new HashMap<Integer, DataType<?>>();
	static {
		// The sixteen unknown codes each get a separate DT_Unknown whose constructor argument
		// counts up from 0 to 15 in registration order.
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN, new DT_Unknown(0));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_1BIT, new DT_Unknown(1));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_2BIT, new DT_Unknown(2));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_3BIT, new DT_Unknown(3));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_4BIT, new DT_Unknown(4));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_1BYTE, new DT_Unknown(5));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_2BYTE, new DT_Unknown(6));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_3BYTE, new DT_Unknown(7));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_4BYTE, new DT_Unknown(8));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_5BYTE, new DT_Unknown(9));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_6BYTE, new DT_Unknown(10));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_7BYTE, new DT_Unknown(11));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_8BYTE, new DT_Unknown(12));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_10BYTE, new DT_Unknown(13));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_12BYTE, new DT_Unknown(14));
		DATATYPE_MAP.put(DataType.DATATYPE_UNKNOWN_16BYTE, new DT_Unknown(15));

		DATATYPE_MAP.put(DataType.DATATYPE_NON_DPT_64, new DT_NonDpt_64());

		DATATYPE_MAP.put(DataType.DATATYPE_EIS1, new DT_Eis1());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS2_switch, new DT_Eis2_switch());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS2_rel, new DT_Eis2_rel());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS2_abs, new DT_Eis2_abs());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS3, new DT_Eis3());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS4, new DT_Eis4());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS5, new DT_Eis5());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS6, new DT_Eis6());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS9, new DT_Eis9());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS10s, new DT_Eis10s());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS10u, new DT_Eis10u());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS11s, new DT_Eis11s());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS11u, new DT_Eis11u());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS14s, new DT_Eis14s());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS14u, new DT_Eis14u());
		DATATYPE_MAP.put(DataType.DATATYPE_EIS15, new DT_Eis15());

		DATATYPE_MAP.put(DataType.DATATYPE_DPT_1_001, new DT_Dpt_1_001());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_1_002, new DT_Dpt_1_002());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_5_001, new DT_Dpt_5_001());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_5_003, new DT_Dpt_5_003());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_5_005, new DT_Dpt_5_005());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_5_010, new DT_Dpt_5_010());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_6_010, new DT_Dpt_6_010());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_7_001, new DT_Dpt_7_001());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_8_001, new DT_Dpt_8_001());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_9_001, new DT_Dpt_9_001());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_9_002, new DT_Dpt_9_002());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_12_001, new DT_Dpt_12_001());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_13_001, new DT_Dpt_13_001());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_14, new DT_Dpt_14());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_19_001, new DT_Dpt_19_001());
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_29, new DT_Dpt_29());
		// Deprecated
		DATATYPE_MAP.put(DataType.DEPRECATED_DATATYPE_DPT29, DATATYPE_MAP.get(DataType.DATATYPE_DPT_29));
		// These aliases must stay after the puts for DPT_29 and DPT_6_010, because they copy the
		// instance already in the map; moved earlier, get would return null and null would be
		// stored.
		DATATYPE_MAP.put(DataType.DEPRECATED_DATATYPE_DPT6_010, DATATYPE_MAP.get(DataType.DATATYPE_DPT_6_010));
		DATATYPE_MAP.put(DataType.DATATYPE_DPT_232_600, new DT_Dpt_232_600());


	}

	// Zuordnung zwischen EIS Typen und DPT Typen
	public static final HashMap<Integer, Integer> EIS_TO_DPT = new HashMap<Integer, Integer>();
	static {
		// Several EIS codes share a target (EIS1 and EIS2_switch both give DPT_1_001, EIS2_abs and
		// EIS6 both give DPT_5_001), so this map cannot be inverted. Many targets, such as
		// DPT_3_007, DPT_9 and DPT_10_001, have no DATATYPE_MAP entry, so passing a mapped value
		// to getDataType can return null.
		EIS_TO_DPT.put(DataType.DATATYPE_EIS1, DataType.DATATYPE_DPT_1_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS2_rel, DataType.DATATYPE_DPT_3_007);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS2_switch, DataType.DATATYPE_DPT_1_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS2_abs, DataType.DATATYPE_DPT_5_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS3, DataType.DATATYPE_DPT_10_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS4, DataType.DATATYPE_DPT_11_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS5, DataType.DATATYPE_DPT_9);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS6, DataType.DATATYPE_DPT_5_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS7, DataType.DATATYPE_DPT_1_008);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS8, DataType.DATATYPE_DPT_2_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS9, DataType.DATATYPE_DPT_14);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS10s, DataType.DATATYPE_DPT_8_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS10u, DataType.DATATYPE_DPT_7_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS11s, DataType.DATATYPE_DPT_13_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS11u, DataType.DATATYPE_DPT_12_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS12, DataType.DATATYPE_DPT_15_000);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS13, DataType.DATATYPE_DPT_4_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS14s, DataType.DATATYPE_DPT_6_010);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS14u, DataType.DATATYPE_DPT_5_010);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS15, DataType.DATATYPE_DPT_16_000);

	}

	/**
	 * Set only by the protected constructor and exposed through getTypeIndex; the public no-arg
	 * constructor leaves it 0 and title null, so toString then returns null.
	 */
	private int typeIndex;
	private String title;

	public DataType() {
	}

	/**
	 * Builds an array of distinct instances, so an instance registered under an alias key appears
	 * once. HashMap gives no ordering, so the array order is unspecified.
	 */
	public static final DataType<?>[] getDataTypes() {
		List<DataType<?>> list = new ArrayList<DataType<?>>();
		for (DataType<?> dataType : DATATYPE_MAP.values()) {
			// contains uses equals, which is identity unless a subclass overrides it; this is what
			// drops the second reference from each deprecated alias.
			if (!list.contains(dataType))
				list.add(dataType);
		}
		return list.toArray(new DataType<?>[list.size()]);
	}

	/**
	 * Returns null for any code without a registry entry.
	 */
	public static final DataType<?> getDataType(int type) {
		return DATATYPE_MAP.get(type);
	}

	/**
	 * Uses the non-flag variant, so types 6, 10 and 11 resolve to the ...u codes.
	 */
	public static final DataType<?> getBMXDataType(int typeId){
		return DataType.getBMXDataType(typeId, false);
	}

	/**
	 * Translates a small typeId (1 to 12) into an EIS code, then looks that code up. For example
	 * typeId 10 with the flag set gives EIS11s, and without it EIS11u.
	 */
	public static final DataType<?> getBMXDataType(int typeId, boolean isEIS689BigTypeFlag){
		int dataType = 0;
		switch (typeId) {
		case 1:
			dataType = DataType.DATATYPE_EIS1;
			break;
		case 2:
			// EIS8 has no DATATYPE_MAP entry, so typeId 2 ends in getDataType returning null.
			dataType = DataType.DATATYPE_EIS8;
			break;
		case 3:
			dataType = DataType.DATATYPE_EIS2_rel;
			break;
		case 4:
			dataType = DataType.DATATYPE_EIS6;
			break;
		case 5:
			dataType = DataType.DATATYPE_EIS5;
			break;
		case 6:
			// The flag only matters for typeIds 6, 10 and 11, choosing the ...s constant over the
			// ...u one.
			if(isEIS689BigTypeFlag)
				dataType = DataType.DATATYPE_EIS10s;
			else	
				dataType = DataType.DATATYPE_EIS10u;
			break;
		case 7:
			dataType = DataType.DATATYPE_EIS3;
			break;
		case 8:
			dataType = DataType.DATATYPE_EIS4;
			break;
		case 9:
			dataType = DataType.DATATYPE_EIS9;
			break;
		case 10:
			if(isEIS689BigTypeFlag)
				dataType = DataType.DATATYPE_EIS11s;
			else	
				dataType = DataType.DATATYPE_EIS11u;
			break;
		case 11:
			if(isEIS689BigTypeFlag)
				dataType = DataType.DATATYPE_EIS14s;
			else	
				dataType = DataType.DATATYPE_EIS14u;
			break;
		case 12:
			dataType = DataType.DATATYPE_EIS15;
			break;
		}
		// A typeId outside 1 to 12 leaves dataType at 0, which yields the DT_Unknown registered
		// under code 0 instead of null.
		return getDataType(dataType);
	}

	/**
	 * Used by subclasses to set the index and the title that toString returns; the no-arg
	 * constructor skips the setMultiplier call on df.
	 */
	protected DataType(int typeIndex, String title) {
		super();
		this.df.setMultiplier(1);
		this.typeIndex = typeIndex;
		this.title = title;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public String toString() {
		return this.title;
	}

	/**
	 * The five get...Enabled methods and getPrintfFormat are defaults that any subclass may
	 * override.
	 */
	public boolean getFactorEnabled() {
		return true;
	}

	public boolean getOffsetEnabled() {
		return true;
	}

	public boolean getMinEnabled() {
		return true;
	}

	public boolean getMaxEnabled() {
		return true;
	}

	public boolean getFormatEnabled() {
		return true;
	}

	public String getPrintfFormat() {
		return "%f";
	}

	/**
	 * numerischer Bereich
	 */
	public abstract T getMinValue();

	/**
	 * numerischer Bereich
	 */
	public abstract T getMaxValue();

	/**
	 * numerischer Bereich
	 */
	public abstract boolean isInRange(T value, double factor, double offset);

	/**
	 * numerischer Bereich
	 */
	public abstract boolean isInThisRange(T value, double factor, double offset);

	/**
	 * numerischer Bereich
	 */
	public abstract T getValueInRange(T value, double factor, double offset);

	/**
	 * numerischer Bereich
	 */
	public abstract T getValueInThisRange(T value, double factor, double offset);

	/**
	 * markierte Daten ohne Factor und Offset
	 */
	public abstract byte[] getData(T value);

	/**
	 * markierte Daten mit Factor und Offset
	 */
	public abstract byte[] getData(T value, double factor, double offset);

	/**
	 * markierte Daten ohne Factor und Offset
	 */
	public abstract  T getValue(byte[] data);

	/**
	 * markierte Daten mit Factor und Offset
	 */
	public abstract T getValue(byte[] data, double factor, double offset);

	/**
	 * Turns a typed value into a Double; the byte-array overload below relies on it for the
	 * numeric step.
	 */
	public abstract Double getDoubleValue(T value);
	
	/**
	 * Takes a Double and yields a value of T.
	 */
	public abstract T getDataValue(Double value);
	
	/**
	 * Decodes without factor and offset, converts to Double, then applies value*factor+offset. For
	 * example a decoded 20 with factor 0.5 and offset 10 gives 20.0. It calls getValue(data) and
	 * never the factor/offset overload of getValue.
	 */
	public Double getDoubleValue(byte[] data, double factor, double offset) {
		return (getDoubleValue(getValue(data)) * factor) + offset;
	}
	
	/**
	 * Replaces the df pattern before formatting, so a bad pattern fails in applyPattern before
	 * anything is formatted.
	 */
	public String formatDoubleValue(double value, String format) {
		df.applyPattern(format); 
		return df.format(value);
	}

	/**
	 * Each subclass supplies the string form of a value, an optional prefix and postfix, and
	 * format and parse methods; both parseValue variants declare a checked Exception that callers
	 * must handle.
	 */
	public abstract String getValueAsString(T value);

	public abstract String getValuePrefix();

	public abstract String getValuePostfix();

	public abstract String formatValue(T value, String format);

	public abstract T parseValue(String valueString) throws Exception;

	public abstract T parseValue(String value, String format) throws Exception;

	/**
	 * getBmxDataWidth has no default and must be implemented, while getBmxIndex returns 0 unless a
	 * subclass overrides it.
	 */
	public abstract int getBmxDataWidth();
	public  byte getBmxIndex(){
		return 0;
	}
	
	/**
	 * Maps the value back through (value-offset)/factor, clamps that to [min,max], and reapplies
	 * factor and offset. Example: value 250, factor 2, offset 10, range 0 to 100 gives
	 * (250-10)/2=120, clamped to 100, returned as 100*2+10=210.
	 */
	protected Short getValueInRange(Short value, double factor, double offset, short min, short max) {
		// longValue truncates toward zero, so fractional raw values lose their fraction before
		// clamping.
		long val = new Double((value.shortValue() - offset) / factor).longValue();
		if (val < min)
			val = min;
		else if (val > max)
			val = max;
		// The result is rebuilt from the clamped value, so an in-range input loses any fraction
		// that the truncation above removed, for example 251 with factor 2 and offset 10 comes
		// back as 250.
		return new Double((val * factor) + offset).shortValue();
	}

	/**
	 * Uses the same mapping and truncation as getValueInRange, so a value is in range exactly when
	 * that method would leave the truncated raw value unclamped.
	 */
	protected boolean isInRange(Short value, double factor, double offset, short min, short max) {
		long val = new Double((value.shortValue() - offset) / factor).longValue();
		return val >= min && val <= max;
	}

	/**
	 * Same scheme as the Short version, truncating with intValue. With factor 0 the division gives
	 * an infinite or NaN double, which intValue turns into Integer.MAX_VALUE, Integer.MIN_VALUE or
	 * 0 before clamping.
	 */
	protected Integer getValueInRange(Integer value, double factor, double offset, int min, int max) {
		Integer val = new Double((value.intValue() - offset) / factor).intValue();
		if (val < min)
			val = min;
		else if (val > max)
			val = max;
		return new Double((val.intValue() * factor) + offset).intValue();
	}

	protected boolean isInRange(Integer value, double factor, double offset, int min, int max) {
		Integer val = new Double((value.intValue() - offset) / factor).intValue();
		return val >= min && val <= max;
	}

	/**
	 * Same scheme with long truncation; boundaries are inclusive, so a value mapping exactly to
	 * min or max is returned unchanged apart from that truncation.
	 */
	protected Long getValueInRange(Long value, double factor, double offset, long min, long max) {
		Long val = new Double((value.longValue() - offset) / factor).longValue();
		if (val < min)
			val = min;
		else if (val > max)
			val = max;
		return new Double((val.longValue() * factor) + offset).longValue();
	}

	protected boolean isInRange(Long value, double factor, double offset, long min, long max) {
		Long val = new Double((value.longValue() - offset) / factor).longValue();
		return val >= min && val <= max;
	}

	/**
	 * The division is done in double and narrowed to float before clamping, so results can differ
	 * slightly from the Double version at the edges.
	 */
	protected Float getValueInRange(Float value, double factor, double offset, float min, float max) {
		Float val = new Double((value.floatValue() - offset) / factor).floatValue();
		if (val < min)
			val = min;
		else if (val > max)
			val = max;
		return new Double((val.floatValue() * factor) + offset).floatValue();
	}

	protected boolean isInRange(Float value, double factor, double offset, float min, float max) {
		Float val = new Double((value.floatValue() - offset) / factor).floatValue();
		return val >= min && val <= max;
	}

	/**
	 * No truncation here, so fractions survive. With factor 0, a value equal to offset gives NaN,
	 * which fails both comparisons and is returned as NaN, while other values become infinite and
	 * clamp to min or max.
	 */
	protected Double getValueInRange(Double value, double factor, double offset, double min, double max) {
		double val = (value.doubleValue() - offset) / factor;
		if (val < min)
			val = min;
		else if (val > max)
			val = max;
		return (val * factor) + offset;
	}

	/**
	 * Returns false for NaN from a zero factor because every comparison with NaN is false.
	 */
	protected boolean isInRange(Double value, double factor, double offset, double min, double max) {
		double val = (value.doubleValue() - offset) / factor;
		return val >= min && val <= max;
	}

	/**
	 * Each typed getter casts the entry stored under a literal key that equals the matching
	 * constant above, so a changed constant needs the literal changed too. A missing entry returns
	 * null, and an entry of another class throws ClassCastException.
	 */
	public static final DT_Unknown getUnknown() {
		return (DT_Unknown) DATATYPE_MAP.get(0);
	}

	public static final DT_Eis1 getEis1() {
		return (DT_Eis1) DATATYPE_MAP.get(10000010);
	}

	public static final DT_Eis3 getEis3() {
		return (DT_Eis3) DATATYPE_MAP.get(10000030);
	}

	public static final DT_Eis4 getEis4() {
		return (DT_Eis4) DATATYPE_MAP.get(10000040);
	}

	public static final DT_Eis5 getEis5() {
		return (DT_Eis5) DATATYPE_MAP.get(10000050);
	}


	public static final DT_Eis6 getEis6() {
		return (DT_Eis6) DATATYPE_MAP.get(10000060);
	}


	public static final DT_Eis9 getEis9() {
		return (DT_Eis9) DATATYPE_MAP.get(10000090);
	}


	public static final DT_Eis10s getEis10s() {
		return (DT_Eis10s) DATATYPE_MAP.get(10000100);
	}


	public static final DT_Eis10u getEis10u() {
		return (DT_Eis10u) DATATYPE_MAP.get(10000101);
	}


	public static final DT_Eis11s getEis11s() {
		return (DT_Eis11s) DATATYPE_MAP.get(10000110);
	}


	public static final DT_Eis11u getEis11u() {
		return (DT_Eis11u) DATATYPE_MAP.get(10000111);
	}


	public static final DT_Eis14s getEis14s() {
		return (DT_Eis14s) DATATYPE_MAP.get(10000140);
	}


	public static final DT_Eis14u getEis14u() {
		return (DT_Eis14u) DATATYPE_MAP.get(10000141);
	}


	public static final DT_Eis15 getEis15() {
		return (DT_Eis15) DATATYPE_MAP.get(10000150);
	}


	/**
	 * Returns the same instance that the deprecated key DEPRECATED_DATATYPE_DPT6_010 also resolves
	 * to.
	 */
	public static final DT_Dpt_6_010 getDpt6_010() {
		return (DT_Dpt_6_010) DATATYPE_MAP.get(200060010);
	}


	public static final DT_Dpt_7_001 getDpt7_001() {
		return (DT_Dpt_7_001) DATATYPE_MAP.get(200070001);
	}


	public static final DT_Dpt_19_001 getDpt19_001() {
		return (DT_Dpt_19_001) DATATYPE_MAP.get(200190001);
	}


	/**
	 * Uses the DATATYPE_DPT_29 code, not a subtype code; DEPRECATED_DATATYPE_DPT29 resolves to
	 * this same instance.
	 */
	public static final DT_Dpt_29 getDpt29() {
		return (DT_Dpt_29) DATATYPE_MAP.get(100290000);
	}


	/**
	 * Like the other typed getters, this depends on the entry added last in the static block under
	 * DATATYPE_DPT_232_600.
	 */
	public static final DT_Dpt_232_600 getDpt232_600() {
		return (DT_Dpt_232_600) DATATYPE_MAP.get(202320600);
	}

}
