package de.pelravan.globals.knx.address;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A group address as a 16-bit value. Instances come only from the getAddress factories, which
 * return null outside 1..65535.
 */
public class EIBAddress2 implements Comparable<EIBAddress2> {

	public static final int MAX_ADDRESS_VALUE = 0xFFFF;// 65535
	public static final int MIN_ADDRESS_VALUE = 1;

	/**
	 * The patterns only limit the digit count. Ranges are checked in getIntAddress.
	 */
	private static final Pattern pattern2 = Pattern.compile("\\A(\\d{1,2})\\/(\\d{1,4})\\Z", Pattern.UNICODE_CASE);
	private static final Pattern pattern3 = Pattern.compile("\\A(\\d{1,2})\\/(\\d{1,2})\\/(\\d{1,3})\\Z", Pattern.UNICODE_CASE);

	private final int address;

	private EIBAddress2(final int addr) {
		address = addr;
	}

	/**
	 * 
	 * @return an integer value of this address
	 */
	public int getIntAddress() {
		return address;
	}

	/**
	 * 
	 * @return a string value of this address (e.g. 1/2)
	 */
	public String getStrAddress() {
		return getStrAddress(address);
	}

	/**
	 * Negative input, or any address format other than 2 or 3, gives an empty string.
	 */
	public static String getStrAddress(int address) {
		if (address < 0)
			return "";
		String addr = "";
		// get 2 layer address
		if (EIBAddressFormat.getAddressFormat() == 2)
			addr = getMain(address) + "/" + getSub2(address);
		if (EIBAddressFormat.getAddressFormat() == 3)
			addr = getMain(address) + "/" + getMiddle(address) + "/" + getSub3(address);
		return addr;
	}

	/**
	 * 
	 * @return the main group valued from this objects address
	 */
	public int getMain() {
		return getMain(address);
	}

	/**
	 * 
	 * @return the medium group valued from this objects address
	 */
	public int getMiddle() {
		return getMiddle(address);
	}

	/**
	 * 
	 * @return the sub group valued from this objects address
	 */
	public int getSub3() {
		return getSub3(address);
	}

	/**
	 * 
	 * @return the sub group valued from this objects address
	 */
	public int getSub2() {
		return getSub2(address);
	}

	/**
	 * e.g. 01/0/255
	 * 
	 * @param address
	 * @return the main layer group 01 (max 31)
	 */
	public static int getMain(final int address) {
		// 63488 is 0xF800, bits 11-15. Example: 2815 gives main 1, middle 2, sub3 255, or sub2 767
		// in the 2-level form.
		return (address & 63488) >> 11;
	}

	/**
	 * e.g. 01/0/255
	 * 
	 * @param address
	 * @return the medium layer group 0 (max 7)
	 */
	public static int getMiddle(final int address) {
		return (address & 1792) >> 8;
	}

	/**
	 * e.g. 01/0/255
	 * 
	 * @param address
	 * @return the sub layer group 255 (max 255)
	 */
	public static int getSub3(final int address) {
		return address & 255;
	}

	/**
	 * e.g. 01/255
	 * 
	 * @param address
	 * @return the last layer group 255 (max 2047)
	 */
	public static int getSub2(final int address) {
		return address & 2047;
	}

	/**
	 * 
	 * @param str
	 * @return true if the input is a valid eib address
	 */
	public static boolean isValid(String str) {
		return getValidAddress(str) != -1;
	}

	/**
	 * Returns -1 for null, for text matching neither form, for out-of-range parts, and for 0/0 or
	 * 0/0/0.
	 */
	public static int getValidAddress(String str) {
		int address = -1;

		if (str == null)
			return address;

		Matcher m = pattern2.matcher(str);
		boolean found = m.matches();
		if (found)
			address = getIntAddress(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		else {
			m = pattern3.matcher(str);
			found = m.matches();
			if (found)
				address = getIntAddress(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		}

		return address;
	}

	/**
	 * 
	 * @param main3
	 *            01 in 01/02/255 (max 31)
	 * @param middle3
	 *            02 in 01/02/255 (max 7)
	 * @param sub3
	 *            255 in 01/02/255 (max 255)
	 * @return an integer address value of main, middle and sub
	 */
	public static int getIntAddress(int main3, int middle3, int sub3) {
		if (main3 < 0 || main3 > 31 || middle3 < 0 || middle3 > 7 || sub3 < 0 || sub3 > 255)
			return -1;
		// Example: 1/2/255 gives (1<<11)|(2<<8)|255 = 2815.
		int add = ((main3 << 11) | (middle3 << 8) | sub3);
		if (isValid(add))
			return add;
		return -1;
	}

	/**
	 * 
	 * @param main2
	 *            01 in 01/255 (max 31)
	 * @param sub2
	 *            255 in 01/255 (max 2047)
	 * @return an integer address value of main and sub
	 */
	public static int getIntAddress(int main2, int sub2) {
		if (main2 < 0 || main2 > 31 || sub2 < 0 || sub2 > 2047)
			return -1;
		int add = ((main2 << 11) | sub2);
		if (isValid(add))
			return add;
		return -1;
	}

	/**
	 * Address 0 is not valid.
	 */
	public static boolean isValid(final int addr) {
		return addr >= MIN_ADDRESS_VALUE && addr <= MAX_ADDRESS_VALUE;
	}

	/**
	 * 
	 * @param str
	 * @return 3 on format main/middle/sub, 2 on format main/sub and 1 on any other format
	 */
	public static int getAddressLevel(String str) {
		// Checks syntax only, with no range check. A null string throws.
		Matcher m = pattern2.matcher(str);
		if (m.matches())
			return 2;
		else {
			m = pattern3.matcher(str);
			if (m.matches())
				return 3;
		}
		return 1;
	}

	public static EIBAddress2 getAddress(final String str) {
		int ad = getValidAddress(str);
		if (ad != -1)
			return new EIBAddress2(ad);
		return null;
	}

	public static EIBAddress2 getAddress(final int idx) {
		if (isValid(idx))
			return new EIBAddress2(idx);
		return null;
	}

	public static EIBAddress2 getAddress(final int main, final int sub) {
		return getAddress(getIntAddress(main, sub));
	}

	public static EIBAddress2 getAddress(int main3, int middle3, int sub3) {
		return getAddress(getIntAddress(main3, middle3, sub3));
	}

	@Override
	public int compareTo(EIBAddress2 add) {
		// The subtraction cannot overflow because addresses lie in 1..65535.
		return address - add.address;
	}
}
