package de.evbelor.net.bmx.mplex;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.utils.ParserInterface;
import de.evbelor.net.bmx.BMXAddressTable;
import de.evbelor.net.bmx.BrabeNix;
import de.evbelor.net.bmx.BrabeNixHandler;
import de.evbelor.net.bmx.BrabeNixThread;

import java.io.IOException;
import java.net.Socket;

/**
 * The Class MPlexClientConnection.
 */
public abstract class MPlexClientConnection extends BrabeNix {

    /** The server handler. */
    private final BrabeNixHandler serverHandler;

    /**
     * Instantiates a new m plex client connection.
     * 
     * @param socket
     *            the socket
     * @param handler
     *            the handler
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    protected MPlexClientConnection(final Socket socket, final BrabeNixHandler handler)
            throws IOException {
        super(null, 0, null, 0, null);
        this.serverHandler = handler;

        // the thread starts reading at once: parsePacket waits until con is set to answer
        synchronized (this) {
            con = new BrabeNixThread(this, socket);
        }
    }

    /**
     * Connection interrupted.
     */
    protected abstract void connectionInterrupted();

    /*
     * (non-Javadoc)
     * 
     * @see de.evbelor.net.bmx.BrabeNix#parsePacket(byte[], int)
     */
    @Override
    public synchronized void parsePacket(final byte[] data, final int length) {
        int command = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
        switch (command) {

            case 4: // telegram
                System.out.println("got telegram from client");
                BMXTelegram telegram = new BMXTelegram(data);
                System.out.println(telegram.getStatusFunction());

                // 0 = interne Frage, 3 = interne / externe Frage
                if (telegram.getStatusFunction() == 0
                        || telegram.getStatusFunction() == 3) {
                    System.out.println("interne Frage oder interne / externe Frage");
                    BMXTelegram addrTelegram =
                            serverHandler.getBrabeNix().getAddressTable().getTelegramForAddress(telegram.getAddress());
                    if (addrTelegram != null) {
                        serverHandler.sendPacket(BMXPackets.constructTelegram(addrTelegram));
                        break;
                    }
                    // Bei interner Frage und keinem
                    // Adresstabellen-Eintrag
                    // nicht beantworten
                    if (telegram.getStatusFunction() == 0) {
                        System.out.println("Kein Telegramm für interne Frage.");
                        break;
                    }
                    System.out
                            .println("Kein Telegramm für interne / externe Frage. Behandle Frage als Extern.");
                }
                System.out.println("forwarding telegram...");
                serverHandler.sendPacket(data);
                break;

            case 0:// Identification Request
                if (length < 9 || length > data.length) {
                    System.out.println("Invalid identification request length: " + length);
                    break;
                }
                byte[] payloadId = new byte[length - 9];
                System.arraycopy(data, 8, payloadId, 0, length - 9);
                switch (data[4]) {
                    case 0:
                        System.out.println("TODO: Identification Name \""
                                + new String(payloadId) + "\"");
                        break;
                    case 1:
                        System.out.println("TODO: Identification Version");
                        break;
                    case 2:
                        System.out.println("TODO: Identification Protocol");
                        break;
                    case 3:
                        System.out.println("TODO: Identification Protocol Version");
                        break;
                }
                // the client gets the device's identification of the same sub-command
                BrabeNix device = serverHandler.getBrabeNix();
                String[] ident = {device.getServerName(), device.getServerVersion(),
                        device.getProtocol(), String.valueOf(device.getProtocolVersion())};
                if (data[4] >= 0 && data[4] < ident.length && ident[data[4]] != null) {
                    sendPacket(BMXPackets.constructBMXIdentification(data[4], ident[data[4]]));
                }
                break;

            case 1:// network on server
                System.out.println("Client is now listening for telegram events...");
                this.online = true;
                break;

            case 2: // network off server
                System.out.println("Client is not listening for telegram events anymore...");
                this.online = false;
                break;

            case 6: // request address table
                System.out.println("get Tele Tabelle");

                BMXAddressTable addressTable =
                        serverHandler.getBrabeNix().getAddressTable();
                if (addressTable == null) {
                    System.out.println("Address table = null");
                } else {
                    // write out telegrams
                    BMXTelegram[] completeTelegramTable = addressTable.getCompleteTable();
                    for (BMXTelegram aTelegram : completeTelegramTable) {
                        byte[] b = BMXPackets.constructTelegram(aTelegram);
                        b[2] = 6;
                        sendPacket(b);
                    }
                    // Send "List Completed" message
                    byte[] b = BMXPackets.constructTelegram(0, 0, 0, new byte[16]);
                    b[2] = 6;
                    sendPacket(b);

                    System.out.println("Returned " + addressTable.getCompleteTable().length
                            + " Telegrams");

                }
                break;

            default:
                System.out.println("Unknown command: " + command);
                break;
        }
    }

    /**
     * called by the connection thread, if the connection was interrupted.
     * 
     * @see de.evbelor.net.bmx.BrabeNix#socketConnectionInterrupted()
     */
    @Override
    public void socketConnectionInterrupted() {
        System.out.println("Connection Interrupted... destroying client socket");
        connectionInterrupted();
    }

    /**
     * Not allowed on a client connection; only prints an error. <br>
     * <br>
     * Overrides setEnOceanOnline from BrabeNix.
     * 
     * @param enableForwarding
     *            is set to true, if EnOcean Telegram forwarding is enabled.
     */
    @Override
    public void setEnOceanOnline(final boolean enableForwarding) {
        System.err.println("It is not allowed to call setEnOceanOnline on a MPlexClientConnection.");
    }

    /**
     * Not allowed on a client connection; only prints an error. <br>
     * <br>
     * Overrides setEnOceanParser from BrabeNix.
     * 
     * @param parser
     *            the new EnOcean parser
     */
    @Override
    public void setEnOceanParser(final ParserInterface parser) {
        System.err.println("It is not allowed to call setEnOceanParser on a MPlexClientConnection.");
    }

    /**
     * Not allowed on a client connection; only prints an error. <br>
     * <br>
     * Overrides setUDPMonitorParser from BrabeNix.
     * 
     * @param parser
     *            the new UDP monitor parser
     */
    @Override
    public void setUDPMonitorParser(final ParserInterface parser) {
        System.err.println("It is not allowed to call setUDPMonitorParser on a MPlexClientConnection.");
    }

    /**
     * Not allowed on a client connection; only prints an error. <br>
     * <br>
     * Overrides setEasyWaveOnline from BrabeNix.
     * 
     * @param onlineContr
     *            the new online/offline setting for EasyWave
     */
    @Override
    public void setEasyWaveOnline(final boolean onlineContr) {
        System.err.println("It is not allowed to call setEasyWaveOnline on a MPlexClientConnection.");
    }

    /**
     * Not allowed on a client connection; only prints an error. <br>
     * <br>
     * Overrides setEasyWaveParser from BrabeNix.
     * 
     * @param parser
     *            the new EasyWave parser
     */
    @Override
    public void setEasyWaveParser(final ParserInterface parser) {
        System.err.println("It is not allowed to call setEasyWaveParser on a MPlexClientConnection.");
    }

    /**
     * Not allowed on a client connection; only prints an error.
     * 
     * @param serverHandler
     *            the new server handler
     */
    public void setServerHandler(final BrabeNixHandler serverHandler) {
        System.err.println("It is not allowed to call setServerHandler on a MPlexClientConnection.");
    }

    /**
     * Not allowed on a client connection; only prints an error. <br>
     * <br>
     * Overrides setOnline from BrabeNix.
     * 
     * @param online
     *            is set to true, if the application is in online mode
     * @return always false
     */
    @Override
    public boolean setOnline(final boolean online) {
        System.err.println("It is not allowed to call setOnline on a MPlexClientConnection.");
        return false;
    }

}
