package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.evbelor.net.bmx.jobs.BMXJobContainer;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

/**
 * Keeps one BrabeNix at the highest status that any registered object has requested, and
 * passes each received telegram to every registered EIBAddressObject2.
 */
public class BrabeNixHandler {

    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_ONLINE = 2;
    public static final int ERRORCODE_NONE = 0;

    /**
     * BrabeNix object
     */
    private final BrabeNix con;

    /**
     * tracks status to detect status changes
     */
    private int status = STATUS_OFFLINE;

    private BMXJobContainer jobContainer;

    /**
     * internal collection for connection states regarding each EIBAddressObject2
     */
    private final HashMap<Object, Integer> objectStatusMap = new HashMap<Object, Integer>();

    /**
     * EIBAddressObject2 objects listening for new input telegrams
     */
    private final ArrayList<EIBAddressObject2> addressObjects = new ArrayList<EIBAddressObject2>();

    /**
     * used to loop the listeners in order to avoid abend due to concurrent modification
     */
    private EIBAddressObject2[] addressObjectArray = new EIBAddressObject2[]{};

    /**
     * Initialize the connection handler
     *
     * @param con BrabeNix object
     */
    public BrabeNixHandler(final BrabeNix con, final int jobRepeatDelay) {
        this.con = con;
        this.con.addBMXListener(new BMXListenerAdapter() {
            @Override
            public void getTelegram(final BMXTelegram telegram) {
                try {
                    // Iterates the array snapshot, which add and remove replace instead of
                    // changing, so a listener that registers or deregisters during dispatch does
                    // not disturb this loop.
                    for (final EIBAddressObject2 object : addressObjectArray) {
                        object.newTelegram(telegram);
                    }
                } catch(ConcurrentModificationException ccme) {
                    System.out.println("AddressObjects changed");
                }
            }

        });
    }

    public BMXJobContainer getBMXJobContainer() {
        if (jobContainer == null) jobContainer = new BMXJobContainer(this);
        return jobContainer;
    }

    public BrabeNix getBrabeNix() {
        return this.con;
    }

    /**
     * Closes the BMX connection
     */
    public void dispose() {
        System.out.println(con.getClientName() + ": disposing BMX connection");
        // Goes through setConnectionState so that status becomes STATUS_OFFLINE if the close
        // succeeds; requests in objectStatusMap are kept.
        setConnectionState(false, true);
    }

    /**
     * Each key holds its own requested status, and STATUS_OFFLINE removes the key's entry.
     * this.status changes only when the underlying call succeeds, so a failed open leaves
     * STATUS_OFFLINE and the next call tries again.
     */
    public int setConnectionStatus(final Object eibAddressObject, final int status, final boolean connectionRetry) {
        int errorCode = ERRORCODE_NONE;

        // insert entry into bag
        if (status == STATUS_OFFLINE) {
            objectStatusMap.remove(eibAddressObject);
        } else {
            objectStatusMap.put(eibAddressObject, status);
        }

        // determine the status to reach: the highest status requested by any object
        int mustStatus = STATUS_OFFLINE;
        // Relies on the numeric order OFFLINE < CONNECTED < ONLINE. Example: A requests 1 and B
        // requests 2, giving 2; when B goes offline its entry is removed, the result is 1, and the
        // connection drops from online to connected.
        for (final Integer i : objectStatusMap.values()) {
            mustStatus = Math.max(mustStatus, i);
        }

        // check if the target status has changed
        if (mustStatus == this.status) {    // remains the same, so job remains done
            return errorCode;
        }

        // go online/offline if socket is already open/closed
        switch (mustStatus) {
            case STATUS_OFFLINE:
                switch (this.status) {
                    case STATUS_CONNECTED:  // has changed, close connection
                        setConnectionState(false, connectionRetry);
                        break;
                    case STATUS_ONLINE:
                        setConnectionOnline(false);
                        try {
                            // Waits 50 ms between going offline and closing the socket. If the
                            // sleep is interrupted, the trace is printed and the close still runs.
                            Thread.sleep(50);
                        } catch (final InterruptedException ex) {
                            ex.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                        setConnectionState(false, connectionRetry); // disconnect
                        break;
                }
                break;

            case STATUS_CONNECTED:  // to go from online to connected mode and vice versa
                switch (this.status) {
                    case STATUS_OFFLINE:    // new status is connected, connect
                        setConnectionState(true, connectionRetry);
                        break;

                    case STATUS_ONLINE: // go from online back to connected
                        setConnectionOnline(false);
                        break;
                }
                break;

            case STATUS_ONLINE:
                switch (this.status) {
                    case STATUS_CONNECTED:
                        setConnectionOnline(true);
                        break;

                    case STATUS_OFFLINE:    // has changed to go online, connect and go online
                        setConnectionState(true, connectionRetry);
                        // Offline to online takes two steps, connect and then go online, and each
                        // step sets status on its own success.
                        setConnectionOnline(true);
                        break;
                }
                break;
        }

        return errorCode;
    }

    // Opens or closes the socket and keeps track of the current connection state to detect status changes;
    // initializes the job container after connecting
    private boolean setConnectionState(final boolean connect, final boolean retry) {
        if (connect) {
            final boolean connected = con.openSocket(retry);
            if (connected) {
                // The job container is initialised after the socket opens and before the status
                // reads connected.
                getBMXJobContainer().init();
                status = STATUS_CONNECTED;
            }
            return connected;
        } else {
            final boolean disconnected = con.closeSocket();
            if (disconnected) {
                status = STATUS_OFFLINE;
            }
            return disconnected;
        }
    }

    // Switches the connection online or offline and keeps track of the current connection state to detect status changes
    private boolean setConnectionOnline(final boolean online) {
        // The address table is enabled only when going online, and status changes only if
        // setOnline reports success.
        final boolean wasOnline = con.setOnline(online);
        if (wasOnline) {
            if (online) {
                con.enableAdressTable();
            }
            status = online ? STATUS_ONLINE : STATUS_CONNECTED;
        }
        return wasOnline;
    }

    /**
     * Registers an EIBAddressObject2 for receiving telegrams.
     *
     * @param addressObject EIBAddressObject2 to register
     */
    public void addAddressObjectAsListener(final EIBAddressObject2 addressObject) {
        // Duplicates are ignored. A new listener at once receives the latest known telegram for
        // each of its addresses.
        if (! addressObjects.contains(addressObject)) {
        	addressObjects.add(addressObject);
        	addressObjectArray = addressObjects.toArray(new EIBAddressObject2[]{});
        	setLatestTelegram(addressObject);
        }
    }
/**
 * calls EIBAddressObject2's newTelegram to set its initial state from the latest telegram known for each of its addresses
 * @param addressObject
 */
public void setLatestTelegram(EIBAddressObject2 addressObject) {
	
	// Makes one newTelegram call per address.
	for(int i = 0; i < addressObject.getAddressCount() ;i++) {
	addressObject.newTelegram(getBrabeNix().getTelegramForAddress(addressObject.getAddress(i).getIntAddress()));
	}
}

    /**
     * Cancels registration of an EIBAddressObject2 from receiving telegrams.
     *
     * @param addressObject EIBAddressObject2 to deregister
     */
    public void removeAddressObjectAsListener(final EIBAddressObject2 addressObject) {
        // Removing an object that was never registered just rebuilds an unchanged snapshot.
        addressObjects.remove(addressObject);
        addressObjectArray = addressObjects.toArray(new EIBAddressObject2[]{});
    }

    public void sendPacket(final byte[] packet) {
    	// A null packet is dropped without any output.
    	if (packet == null) return;
    	con.sendPacket(packet);
    }
    
    /**
     * Initialize an EIBAdressObject2 
     *
     */
    public void initialize(final EIBAddressObject2 addressObject) {
	byte[] initPackage = addressObject.getInitializationPackage();
    	if (initPackage != null) {
    		sendPacket(initPackage);
    	} else {
    		System.out.println("Failed to initialize EIBAddressObject2 (Address is missing or wrong formatted)!");
    	}
    }
    /**
     * takes the connection offline and closes the socket, if connected
     */
    public void closeConnection(){
    	// Calls the connection directly, so status and objectStatusMap are left as they were.
    	if(con.isConnected()){
    		con.setOnline(false);
    		con.closeSocket();
    	}
    }
}
