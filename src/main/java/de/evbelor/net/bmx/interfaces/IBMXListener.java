/*
 * Callback contract for one connection, in three groups: parsed server answers, telegrams and
 * address-table progress, and socket state. Implementers must supply every method, or they extend
 * BMXListenerAdapter and override a few. Extending EventListener only marks the type as a
 * listener.
 */
package de.evbelor.net.bmx.interfaces;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.evbelor.net.bmx.BMXException;

import java.util.EventListener;

/**
 * Listener for the events a BrabeNix connection fires: the packets the BMX server sends and the
 * state of the connection.
 */
public interface IBMXListener extends EventListener {

    // answers of the BMX server
    void getSystem(int result, String data);

    void getTraceListe(BMXTelegram telegram);

    /**
     * Gets the raw packet and its count, the same pair IBMXConnection.parsePacket takes, not a
     * parsed object.
     */
    void setConfig(byte[] packet, int data_count);

    void getAutoListe(BMXBasicJobData jobData);

    void getAutoItem(BMXJobData jobData);

    void getAutoPossibility(LibID libid, String name);

    void storeAutoItem(byte[] id, String name);

    void addAutoItem(byte[] id, String name);

    void deleteAutoItem(byte[] id, String name);

    void changeAutoItem();

    void getCrypto(byte[] packet);

    void getTraceListeFiltered(short filter, BMXTelegram telegram);

    void rapData(byte state);

    void getAstroFunc(short sunrise, byte summertime, String sunset);

    void oneWireQueryDevices(String[] devices);

    // telegrams and the address table
    void getTelegram(BMXTelegram telegram);

    /**
     * Both numbers are passed through unchanged; nothing here sets how they relate.
     */
    void addressTableStatus(int lines_status_counter, int lines_status_maximum);

    void addressTableCompleted();

    // connection
    void socketConnectionOpened();

    void socketConnectionLost();

    void socketReconnecting();

    void socketConnectionEstablished();

    /**
     * Carries a BMXException, whose own comment gives going online twice as an example.
     */
    void onlineFailed(BMXException e);

    void sentBMXData(byte[] packet);

    /**
     * Takes any Exception, not only BMXException.
     */
    void socketDisconnectionFailed(Exception e);
}
