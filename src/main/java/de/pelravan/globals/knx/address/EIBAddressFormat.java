/*
 * Holds the group address format as one static setting shared by all callers, three-level by
 * default, together with regular expressions for two- and three-level addresses and address
 * objects. EIBAddress2.getStrAddress reads this setting to print main/sub or main/middle/sub, and
 * returns an empty string for any other value. setAddressFormat accepts any integer unchecked.
 */
package de.pelravan.globals.knx.address;

public class EIBAddressFormat {

	public static final String ADDRESS_FORMAT_2_PATTERN = "\\A(\\d{1,2})\\/(\\d{1,4})\\Z";
	public static final String ADDRESS_FORMAT_3_PATTERN = "\\A(\\d{1,2})\\/(\\d{1,2})\\/(\\d{1,3})\\Z";
	/**
	 * Both object patterns accept one address, optionally followed by one to four more in
	 * parentheses; this two-level one also matches an empty string.
	 */
	public static final String ADDRESSOBJECT_FORMAT_2_PATTERN = "\\A(\\d{1,2}\\/\\d{1,4}(\\((\\d{1,2}\\/\\d{1,4},){0,3}\\d{1,2}\\/\\d{1,4}\\)){0,1}){0,1}\\Z";
	public static final String ADDRESSOBJECT_FORMAT_3_PATTERN = "\\A\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}(\\((\\d{1,2}\\/\\d{1,2}\\/\\d{1,3},){0,3}\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}\\)){0,1}\\Z";
	public static final int ADDRESS_FORMAT_1 = 0x01;
	public static final int ADDRESS_FORMAT_2 = 0x02;
	public static final int ADDRESS_FORMAT_3 = 0x03;
	private static int addressFormat = ADDRESS_FORMAT_3;

	public static int getAddressFormat() {
		return addressFormat;
	}

	public static void setAddressFormat(int addressFormat) {
		EIBAddressFormat.addressFormat = addressFormat;
	}

	/**
	 * 
	 * @return true if ADDRESS_FORMAT_3 is set else false
	 */
	public static boolean is3Layer() {
		return getAddressFormat() == ADDRESS_FORMAT_3;
	}

	/**
	 * 
	 * @return true if ADDRESS_FORMAT_2 is set else false
	 */
	public static boolean is2Layer() {
		return getAddressFormat() == ADDRESS_FORMAT_2;
	}
}
