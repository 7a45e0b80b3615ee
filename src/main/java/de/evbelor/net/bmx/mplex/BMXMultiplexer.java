package de.evbelor.net.bmx.mplex;

import de.pelravan.globals.bmx.BMXTelegram;
import de.evbelor.net.bmx.BrabeNix;
import de.evbelor.net.bmx.BrabeNixHandler;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The Class BMXMultiplexer.
 */
public class BMXMultiplexer {

    /** The server thread. */
    private ServerThread serverThread;

    /** The clients. */
    private final ArrayList<MPlexClientConnection> clients;

    /** The connection handler used by this multiplexer. */
    private final BrabeNixHandler handler;

    private BMXListenerAdapter listener = null;

    /**
     * watch the connection to the BMX server.
     * 
     * @param bmxUrl
     *            the bmx url
     * @param bmxPort
     *            the bmx port
     * @param mplexPort
     *            the mplex port
     */
    public BMXMultiplexer(final String bmxUrl, final int bmxPort, final int mplexPort) {
        this.clients = new ArrayList<MPlexClientConnection>();

        // handle connection to the bmx server...
        final BrabeNix connection =
                new BrabeNix(bmxUrl, bmxPort, "MPlex", 0, "") {

                    @Override
                    public void parsePacket(final byte[] data, final int length) {
                        int command = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
                        switch (command) {
                            case 4: // telegram
                                BMXTelegram telegram = new BMXTelegram(data);
                                // insert telegram into address table
                                if (this.addressTable != null) {
                                    this.addressTable.insertTelegram(telegram);
                                }
                                // forward telegram to all connected clients
                                synchronized (clients) {
                                    for (MPlexClientConnection c : clients) {
                                        c.sendPacket(data);
                                    }
                                }
                                break;

                            default:
                                super.parsePacket(data, length);
                                break;
                        }
                    }
                };

        this.handler = new BrabeNixHandler(connection, 5000);

        this.listener = new BMXListenerAdapter() {
            @Override
            public void addressTableCompleted() {
                System.out.println("MPlex: BMX connection established");
                if (serverThread == null) {
                    System.out.println("MPlex: starting server thread.");
                } else {
                    System.out.println("MPlex: reconnect, server already running.");
                    try {
                        serverThread.getServer().close();
                        // the port is free only when the old server thread has left accept
                        serverThread.join();
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    serverThread = new ServerThread(mplexPort);
                    serverThread.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        this.handler.getBrabeNix().addBMXListener(listener);
        // goes online only now, so the listener is there when the table is complete
        this.handler.setConnectionStatus(this, 2, true);
    }

    /**
     * Destroy.
     */
    public void destroy() {
        if (serverThread != null) {
            try {
                if (serverThread.getServer() != null) {
                    serverThread.getServer().close();
                }
                serverThread = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (handler != null) {
            this.handler.getBrabeNix().removeBMXListener(listener);
            this.handler.dispose();
        }
    }

    /**
     * Server Thread.
     */
    class ServerThread extends Thread {

        /** The server. */
        ServerSocket server;

        /**
         * Gets the server.
         * 
         * @return the server
         */
        public ServerSocket getServer() {
            return server;
        }

        /**
         * Sets the server.
         * 
         * @param server
         *            the new server
         */
        public void setServer(final ServerSocket server) {
            this.server = server;
        }

        /**
         * Instantiates a new server thread.
         * 
         * @param port
         *            the port
         * @throws IOException
         *             Signals that an I/O exception has occurred.
         */
        public ServerThread(final int port) throws IOException {
            server = new ServerSocket(port);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            System.out.println("MPlex: " + Thread.currentThread().getId() + " starting server");

            Socket cl;
            try {
                while ((cl = server.accept()) != null) {
                    handleNewClient(cl);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            System.out.println("MPlex: " + Thread.currentThread().getId() + " server thread gone");
        }

        /**
         * Handle new client.
         * 
         * @param cl
         *            the client socket
         */
        private void handleNewClient(final Socket cl) {
            try {
                MPlexClientConnection con = new MPlexClientConnection(cl, handler) {
                    @Override
                    protected void connectionInterrupted() {
                        System.out.println("MPlex: "
                                + "Connection Interrupted... destroying client socket");
                        synchronized (clients) {
                            clients.remove(this);
                            System.out.println("MPlex: Connected Clients: " + clients.size());
                        }
                    }
                };
                synchronized (clients) {
                    clients.add(con);
                    System.out.println("MPlex: Connected Clients: " + clients.size());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(final String[] args) {
        @SuppressWarnings("unused")
        BMXMultiplexer multiplexer = new BMXMultiplexer("127.0.0.1", 1735, 1835);
    }
}
