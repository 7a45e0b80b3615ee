/*
 * Holds an ordered list of group addresses, where the first entry is the master and the others
 * follow in parentheses, as in "1/2/3(1/2/4,1/2/5)". Text is checked against a two-level or a
 * three-level pattern and then split into Address objects; bytes are read as little-endian 16-bit
 * words. getMaxSize caps the list at five for TYPE_ADDRESSOBJECT and one otherwise, and addAddress
 * rejects extras without an error. getString and getBytes turn the list back into text and into a
 * 12-byte array.
 */
package de.pelravan.globals.deprecated.eibaddress;

import de.pelravan.globals.knx.address.EIBAddressFormat;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class AddressObject {
	private static final int MAX_ADDRESSES = 5;
	
	public static final int TYPE_ADDRESSOBJECT = 0;
	public static final int TYPE_ADDRESS = 1;
	
	private ArrayList<Address> addresses = new ArrayList<Address>();
	private int type = TYPE_ADDRESSOBJECT;
	
	public AddressObject(String address, int type) throws IllegalAddressException {
		// The type must be set before parsing, because addAddress checks getMaxSize, which reads
		// it.
		this.type = type;
		this.parseString(address);
	}

	public AddressObject(String address) throws IllegalAddressException {
		this(address, AddressObject.TYPE_ADDRESSOBJECT);
	}
	
	static public boolean addressIsValid(String address) {
	    // The first pattern takes two-level parts like "1/2000" and, because the whole pattern is
	    // optional, also the empty string; the second takes three-level parts like "1/2/3". Either
	    // form allows up to four more addresses in parentheses, and the digit counts limit the
	    // text, not the numeric range.
	    return Pattern.matches("\\A(\\d{1,2}\\/\\d{1,4}(\\((\\d{1,2}\\/\\d{1,4},){0,3}\\d{1,2}\\/\\d{1,4}\\)){0,1}){0,1}\\Z", address)
	            || Pattern.matches("\\A\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}(\\((\\d{1,2}\\/\\d{1,2}\\/\\d{1,3},){0,3}\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}\\)){0,1}\\Z", address);
	}
	
	static public boolean addressIsNotEmpty(String address) {
	    return (!address.trim().equals("")) && addressIsValid(address);
	}

	private void parseString(String address) throws IllegalAddressException {
	    //IF valid BMX-Address string
	    boolean matches2Layer= Pattern.matches("\\A(\\d{1,2}\\/\\d{1,4}(\\((\\d{1,2}\\/\\d{1,4},){0,3}\\d{1,2}\\/\\d{1,4}\\)){0,1}){0,1}\\Z", address);
	    boolean matches3Layer= Pattern.matches("\\A\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}(\\((\\d{1,2}\\/\\d{1,2}\\/\\d{1,3},){0,3}\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}\\)){0,1}\\Z", address);

	    if( matches2Layer || matches3Layer ) {
			// "master(a,b)" becomes "master,a,b"
			if (address.endsWith(")")){
				// "1/2(1/3,1/4)" becomes "1/2,1/3,1/4", so one comma split yields the master and
				// then the others; with TYPE_ADDRESS, only the first token is kept.
				address = address.replace('(', ',');
				address=address.substring(0, address.length() -1);
			}
			StringTokenizer st = new StringTokenizer(address,",");
			while(st.hasMoreElements()) {
			    this.addAddress(new Address(st.nextToken()));
			}
		} else {
			throw new IllegalAddressException("Illegal EIB-Address format!");
		}
	}
	
	public int getMaxSize() {
		if (this.type == TYPE_ADDRESSOBJECT)
			return MAX_ADDRESSES;
		else
			return 1;
	}
	
	/**
	 * Reads up to five words with the low byte first, so bytes 0x03, 0x0A give 0x0A03; the first
	 * zero word ends the list and any later words are ignored.
	 */
	public AddressObject(byte[] input) {
		if (input.length < 10) throw new IllegalArgumentException("The input-array is no valid AddressObject (size < 10)");

		int q;
		for (int i = 0; i < MAX_ADDRESSES; i++) {
			q =  ((input[i * 2 + 1] & 0xFF) << 8 ) | (input[i * 2] & 0xFF);
			if (q == 0) return;
			addAddress(new Address(q));
		}
	}
	
	public boolean addAddress(Address address) {
	    if (this.addresses.size() < getMaxSize()) {
	        addresses.add(address);
	        return true;
	    }
	    return false;
	}

	/**
	 * Writes the master, then the others inside parentheses, with a comma only before the second
	 * and later ones; layers is passed on to each Address.
	 */
	public String getString(int layers) {
		StringBuilder buffer = new StringBuilder();

		if (this.addresses.size() > 0) {
		    buffer.append(addresses.get(0).getString(layers));
			if (this.addresses.size() > 1) {
			    buffer.append("(");
				for (int i = 1; i < addresses.size(); i++) {
				    if (i>1)
				        buffer.append(",");
					buffer.append(addresses.get(i).getString(layers));
				}
				buffer.append(")");
			}
		}
		return buffer.toString();
	}

	public String getAddressString() {
		if (this.addresses.size() == 0)
			return "";
		return getString(EIBAddressFormat.getAddressFormat());
	}

	public byte[] getBytes() {
		// Slots beyond the current size and the last two bytes stay zero, so a reader that stops
		// at a zero word, like the byte constructor, finds the end.
		byte[] output = new byte[2 * MAX_ADDRESSES + 2]; // 10 address-bytes,
														 // 2 for last guard
		int q;
		for (int i = 0; i < this.addresses.size(); i++) {
		    q = addresses.get(i).getIntAddress();
			output[i * 2 + 1] = (byte) ((q & 0xFF00) >> 8);
			output[i * 2] = (byte) (q & 0x00FF);
		}

		return output;
	}
	
	public String toString() {
		return "2 Layer: " + getString(2) + "\n3 Layer: " + getString(3);
	}

  public int getCurrentSize() {
    return this.addresses.size();
  }

    public Address getAddress(int index) {
        if (index > addresses.size()-1) {
            return null;
        }
        return addresses.get(index);
    }

    /**
     * Returns false only for an empty list; on a non-empty list, an index out of range throws from
     * List.remove.
     */
    public boolean removeAddress(int num) {

        boolean success;

        if (addresses.size() > 0) {
          addresses.remove(num);
          success = true;
        } else {
          success = false;
        }

        return success;
    }

	/**
	 * Moves the chosen entry to the front and shifts the earlier ones back by one, so [A,B,C] with
	 * index 2 becomes [C,A,B].
	 */
	public void makeAddressMaster(int selectedIndex) {
		Address src = addresses.remove(selectedIndex);

		addresses.add(0, src);
	}
}
