/*
 * Holds the latest LTE modem status in one shared static map. refresh empties the map, lets the
 * inherited refresh fill it from the given URL and the status file path, then stores the two
 * result flags.
 */
package de.pelravan.globals.lte;

import de.pelravan.globals.ModemStatus;

import java.net.URL;
import java.util.HashMap;

public class LTEStatus extends ModemStatus {

    public static final String PATH = "/tmp/wwan_info.txt";
    public static final String LOG_PATH = "/tmp/wwan_status.log";

    public static boolean INITIATED = false;
    public static boolean LTE_AVAILABLE = false;

    final public static HashMap<String, String> STATUS = new HashMap<>();

    public static void refresh(URL url) {
        STATUS.clear();
        INITIATED = refresh(url, PATH, "LTE", STATUS);
        LTE_AVAILABLE = isModemAvailable(STATUS);
    }

}
