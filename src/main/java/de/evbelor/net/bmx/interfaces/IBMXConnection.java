package de.evbelor.net.bmx.interfaces;

/**
 * The owner of a BMX connection thread: it gets every packet the thread reads (pings and pongs
 * excepted) and is told when the connection is lost.
 */
public interface IBMXConnection {

    void parsePacket(final byte[] packet, final int data_count);

    boolean openSocket();

    void socketConnectionInterrupted();

    void sendAddressTableStatus(final int lines_status_counter, final int lines_status_maximum);

    void addressTableCompleted();

    void socketDisconnectionFailed(final Exception e);
}
