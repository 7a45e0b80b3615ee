/*
 * Ties a group address string to the newest telegram seen for any of its addresses and to the
 * listeners told about it. The string is validated by EIBAddressObject2 and turned by
 * stringToIntAddress into integer addresses, with the first one used for sending. Incoming
 * telegrams pass through getTelegram, which keeps a telegram only if its date is later than the
 * stored one. getLastTelegram polls the BMXNetInterface for each address and feeds the results
 * through the same path without notifying anyone.
 */
package de.pelravan.globals.deprecated.eibaddress;

import de.pelravan.globals.bmx.BMXNetInterface;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class EIBAddressObject {
    private ArrayList<Integer> addresses = new ArrayList<Integer>();
    private String addressString;
    private BMXTelegram lastTelegram;
    private ArrayList<NewTelegramListener> telegramListener = new ArrayList<NewTelegramListener>();
    private BMXNetInterface telegramDeliverer;

    public EIBAddressObject(String address, BMXNetInterface telegramDeliverer, NewTelegramListener telegramlistener) throws IllegalAddressException {

        if( EIBAddressObject2.isValidAddressObjectString(address) ) {
            addressString= address;
        }
        else
            throw new IllegalAddressException(address +" is an invalid EIB Communication Object!");

        addresses = EIBAddressObject.stringToIntAddress(address);
        this.telegramDeliverer= telegramDeliverer;

        if( telegramlistener != null )
            telegramListener.add(telegramlistener);
    }

    public void addTelegramListener(NewTelegramListener telegramlistener) {
        if( telegramlistener != null )
            telegramListener.add(telegramlistener);
    }

    public void removeTelegramListener(NewTelegramListener listener) {
      telegramListener.remove(listener);
    }

    public String toString() {
        return addressString;
    }

    public int getSendAddress() {
    	return addresses.get(0);
    }

    public int[] getArray() {
      // Returns a fixed five-slot array in which unused slots stay zero and any addresses beyond
      // five are dropped.
      int[] out = new int[5];

      for (int i = 0; i < addresses.size() && i < out.length; i++) {
        out[i] = addresses.get(i);
      }

      return out;
    }

    /**
     * Matching compares the telegram address with each parsed address; the strict date comparison
     * means a telegram with the same date neither replaces the stored one nor notifies listeners.
     * Listeners hear only of status functions 1, 2, 5 and 6, and only when withNotification is
     * set.
     */
    public void getTelegram(BMXTelegram telegram, boolean withNotification) {

        if( telegram == null )
            return;

        for(int eA : addresses) {
            if( telegram.getAddress() == eA ) {
                if( lastTelegram == null || lastTelegram.getDate() < telegram.getDate() ) {
                    lastTelegram= telegram;

                    int sf= telegram.getStatusFunction();
                    if( (sf == 1 || sf == 2 || sf == 5 || sf == 6)
                            && withNotification ) {
                        for ( NewTelegramListener listener : telegramListener ) {
                            listener.newTelegramDataReceived(lastTelegram, this);
                        }
                    }
                }
            }
        }
    }

    public BMXTelegram getLastTelegram() {
        for ( int addr : addresses ) {
            // Passing false keeps polling from firing listeners, and the null check in getTelegram
            // skips addresses for which the deliverer returns null.
            getTelegram( telegramDeliverer.getTelegramForAddress(addr), false );
        }
        return lastTelegram;
    }

    /**
     * Two-level parts are encoded as main shifted left by 11 OR sub, so "1/2" gives 2048 + 2 =
     * 2050; three-level parts use 5 main bits shifted by 11, 3 middle bits shifted by 8 and 8 sub
     * bits, so "1/2/3" gives 2048 + 512 + 3 = 2563. Bits above each mask are cut off, so a middle
     * group of 9 is encoded as 1.
     */
    public static ArrayList<Integer> stringToIntAddress(String address) throws IllegalAddressException {
        boolean matches2Layer= Pattern.matches("\\A(\\d{1,2}\\/\\d{1,4}(\\((\\d{1,2}\\/\\d{1,4},){0,3}\\d{1,2}\\/\\d{1,4}\\)){0,1}){0,1}\\Z", address);
        boolean matches3Layer= Pattern.matches("\\A\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}(\\((\\d{1,2}\\/\\d{1,2}\\/\\d{1,3},){0,3}\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}\\)){0,1}\\Z", address);

        if( !matches2Layer && !matches3Layer )
            throw new IllegalAddressException("The address is invalid!");

        ArrayList<Integer> addresses= new ArrayList<Integer>();

        // Flattens "a(b,c)" into "a,b,c" so a single comma split yields every address.
        if (address.endsWith(")")){
            address= address.replace('(', ',');
            address=address.substring(0, address.length() -1);
        }

        int tmp;
        StringTokenizer st= new StringTokenizer( address, "," );
        while( st.hasMoreElements() ) {
            StringTokenizer element= new StringTokenizer( (String) st.nextToken(), "/" );
            // The scheme is chosen once for the whole string, so every token is decoded with the
            // same number of levels.
            if( matches2Layer ) {
                tmp= ((Integer.parseInt( element.nextToken() )&0x000000FF) << 11) |(Integer.parseInt( element.nextToken() )&0x000007FF);
            }
            else
                tmp= ((Integer.parseInt( element.nextToken() )&0x0000001F) << 11) | ((Integer.parseInt( element.nextToken() )&0x0000007) << 8) |(Integer.parseInt( element.nextToken() )&0x000000FF);
            addresses.add(tmp);
        }

        return addresses;
    }
}
