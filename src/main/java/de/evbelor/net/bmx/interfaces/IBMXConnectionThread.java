/*
 * Declares opening a host/port socket, sending raw byte packets and ending the connection.
 */
package de.evbelor.net.bmx.interfaces;

public interface IBMXConnectionThread {

    boolean openSocket(final String host, final int port);

    boolean endConnection();

    void sendPacket(final byte[] data);

}
