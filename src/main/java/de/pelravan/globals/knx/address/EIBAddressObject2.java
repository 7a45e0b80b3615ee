package de.pelravan.globals.knx.address;

import de.pelravan.globals.bmx.BMXTelegram;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EIBAddressObject2
 * stores the addresses like addr1(addr2,addr3,addr4)
 */
public class EIBAddressObject2 {

	public static final int TYPE_ADDRESSOBJECT = 0;
	public static final int TYPE_ADDRESS = 1;

	/**
	 * One main address plus the four sub groups of COMMUNICATION_OBJECT. This is only the initial
	 * capacity, and addAddress does not enforce it.
	 */
	public static final int ADDRESSOBJECT_MAX_ADDRESS_COUNT = 5;

	public static final String OBJECT = "(?:\\d+\\/){1,2}\\d+";
	/**
	 * Accepts any digit count and mixes 2- and 3-level parts. Range checks happen in getAddresses.
	 */
	public static final String COMMUNICATION_OBJECT = "\\A((?:\\d+\\/){1,2}\\d+){1}" // main
			+ "(?:"// optional group
			+ "\\(" // (
			+ "((?:\\d+\\/){1,2}\\d+){1}" // sub1
			+ "(?:,((?:\\d+\\/){1,2}\\d+))?" // sub2
			+ "(?:,((?:\\d+\\/){1,2}\\d+))?" // sub3
			+ "(?:,((?:\\d+\\/){1,2}\\d+))?" // sub4
			+ "\\)" // )
			+ ")?\\Z"; // end of optional group

	public static final Pattern PATTERN = Pattern.compile(COMMUNICATION_OBJECT, Pattern.UNICODE_CASE);

	private final ArrayList<EIBAddress2> addresses = new ArrayList<EIBAddress2>(ADDRESSOBJECT_MAX_ADDRESS_COUNT);
	private final ArrayList<EIBAddressListener2> listeners = new ArrayList<>(1);
	private boolean active = true;// false if the address string could not be parsed
	private BMXTelegram currentTelegram;

	/**
	 * valid integer values
	 * 
	 * @param address
	 *            String
	 */
	public EIBAddressObject2(String address) {
		super();
		// If the string does not match, no address is stored and active is false.
		active = parseEIBAddress(address);
	}

	/**
	 * valid integer values
	 * 
	 * @param address
	 *            EIBAddress2
	 */
	public EIBAddressObject2(EIBAddress2 address) {
		super();
		addAddress(address);
	}

	/**
	 * @param addresses
	 *            integer addresses, a 0 ends the list
	 */
	public EIBAddressObject2(int[] addresses) {
		super();
		// valid input
		if (addresses == null)
			return;
		// collect addresses
		for (int ad : addresses) {
			if (ad == 0)
				break;
			this.addresses.add(EIBAddress2.getAddress(ad));

		}
	}

	public int[] getAddressObjectAsInteger() {
		int[] addressInts = new int[getAddressCount()];
		for (int i = 0; i < getAddressCount(); i++)
			addressInts[i] = addresses.get(i).getIntAddress();
		return addressInts;
	}

	public int getAddressCount() {
		return addresses.size();
	}

	public boolean containsAddress(int address) {
		for (EIBAddress2 adr : addresses)
			if (adr.getIntAddress() == address)
				return true;
		return false;
	}

	public boolean isActive() {
		return active;
	}

	public String getAddressObjectAsString() {
		StringBuilder builder = new StringBuilder();
		// Example: "1/2/3(1/2/4,1/2/5)". With no addresses the result is an empty string.
		if (!addresses.isEmpty()) {
			builder.append(addresses.get(0).getStrAddress());
			if (addresses.size() > 1) {
				builder.append("(");
				for (int i = 1; i < addresses.size(); i++) {
					if (i > 1)
						builder.append(",");
					builder.append(addresses.get(i).getStrAddress());
				}
				builder.append(")");
			}
		}
		return builder.toString();
	}

	public EIBAddress2 getAddress(int which) {
		// A negative index throws from ArrayList.get.
		if (which < addresses.size())
			return addresses.get(which);
		return null;
	}

	/**
	 * The first address is the one sent to. makeMaster moves another address into that place.
	 */
	public int getSendAddress() {
		if (getAddressCount() == 0)
			return -1;
		return getAddress(0).getIntAddress();
	}

	public void addAddress(EIBAddress2 address) {
		if (address == null)
			return;
		addresses.add(address);
	}

	public void addAddress(EIBAddress2 address, int index) {
		if (address == null)
			return;
		addresses.add(index, address);
	}

	/**
	 * The other addresses keep their relative order.
	 */
	public void makeMaster(int index) {
		addresses.add(0, addresses.remove(index));
	}

	public void removeAddress(int index) {
		addresses.remove(index);
	}

	/**
	 * 
	 * @param objectStr
	 *            form: addr(addr,addr,addr,addr)
	 * @return if contains valid address object information
	 */
	public static boolean isValidAddressObjectString(String objectStr) {
		if (objectStr != null) {
			Matcher m = PATTERN.matcher(objectStr);
			if (m.matches()) {
				// Optional groups that did not take part in the match are null and skipped.
				for (int i = 0; i < m.groupCount(); i++)
					if (m.group(i + 1) != null && !EIBAddress2.isValid(m.group(i + 1)))
						return false;
				return true;
			}
		}
		return false;
	}

	private boolean parseEIBAddress(String addObjStr) {
		Integer[] addInts = getAddresses(addObjStr);
		if (addInts == null)
			return false;
		// add valid addresses
		for (Integer adr : addInts)
			addAddress(EIBAddress2.getAddress(adr));
		return true;
	}

	/**
	 * Throws on null input. Parts that fail range checks are dropped without notice, so the result
	 * can be shorter than the text, or even empty.
	 */
	public static Integer[] getAddresses(String addObjStr) {
		Matcher m = PATTERN.matcher(addObjStr);
		if (m.matches()) {
			ArrayList<Integer> addInts = new ArrayList<>();
			for (int i = 1; i <= m.groupCount(); i++) {
				// only valid addresses are collected
				int ad = EIBAddress2.getValidAddress(m.group(i));
				if (ad != -1)
					addInts.add(ad);
			}
			return addInts.toArray(new Integer[0]);
		}
		return null;
	}

	/**
	 * update the last telegram
	 * info if receiving addresses
	 * 
	 * @param tel
	 *            that contains a receiving address
	 */
	public void newTelegram(BMXTelegram tel) {
		if (tel == null)
			return;

		// Only the first matching address is handled. The method returns after it even when the
		// telegram is not taken.
		for (EIBAddress2 ad : addresses)
			// only react on relevant addresses
			if (ad.getIntAddress() == tel.getAddress()) {
				// react on newest telegram
				if (currentTelegram == null || currentTelegram.getDate() <= tel.getDate()) {
					// store active functions
					int fkt = tel.getStatusFunction();
					if (fkt == 1 || fkt == 2 || fkt == 5
							|| fkt == 6 || fkt == 7) {
						currentTelegram = tel;

						// handle afterwards
						for (EIBAddressListener2 listener : listeners) {
							// Exceptions from one listener are printed, so the remaining listeners
							// and the caller still run.
							try {
								listener.addressUpdated(this);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
				return;
			}
	}

	public BMXTelegram getLastTelegram() {
		return currentTelegram;
	}

	/**
	 * add a listener that is notified on address updates
	 * 
	 * @param part
	 */
	public void addEIBAddressListener2(EIBAddressListener2 part) {
		listeners.add(part);
	}

	/**
	 * remove Listener from List
	 * 
	 * @param part
	 */
	public void removeEIBAddressListener2(EIBAddressListener2 part) {
		listeners.remove(part);
	}

	/**
	 * 
	 * @return true if an initialization package is available
	 */
	public boolean initialize() {
		byte[] telegram = getInitializationPackage();
		return telegram != null;
	}

	/**
	 * prepare a telegram for an initialization package if this object is used for sending telegrams
	 * (initialization)
	 * 
	 * @return byte[] with full telegram if initialization package is possible.
	 */
	public byte[] getInitializationPackage() {
		return null;
	}
}
