/*
 * Keeps a table of devices found by multicast discovery, keyed by a 12-character serial string.
 * startDiscovery attaches an anonymous DatagramListener to the application's multicast thread and
 * sends a discover datagram. Both current and legacy beacons are reduced to serial, name, host,
 * port, version and netmask, then merged into the table under the instance lock, either updating
 * an existing Device or creating one. Listener callbacks for added and updated devices and for
 * start and stop are posted to the AWT event queue. clearAndRebuild stops discovery, empties the
 * table and starts it again.
 */
package de.pelravan.starter.utils.discovery;

import de.pelravan.starter.BtStarter;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.ProductLoader;
import de.evbelor.net.mcast.DatagramListener;
import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.awt.EventQueue;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.event.EventListenerList;

public class DiscoveryService {
    /**
     * Left part used to pad the serial digits to 12 characters, e.g. "12345" (5 digits) takes
     * substring(0, 7) = "BT00000" giving "BT0000012345"; unsigned int digits are at most 10, so at
     * least "BT" always remains.
     */
    private static final String SERNR_MASK = "BT0000000000";
    private MulticastThread mt;
    private final DatagramListener dl;
    /**
     * Insertion order is kept, so getDevices lists devices in the order first seen; all access is
     * meant to hold this instance's monitor.
     */
    private final HashMap<String, Device> devices = new LinkedHashMap<>();
    private final EventListenerList listeners = new EventListenerList();

    private static volatile DiscoveryService INSTANCE;

    public DiscoveryService() {
        // Only beacon callbacks feed the table; JSON and config datagrams are ignored.
        dl = new DatagramListener() {
            public void receivedJSON(EpDatagram datagram, InetAddress deviceAddress, int uptime) {}

            public void receivedConfig(EpDatagram datagram, InetAddress deviceAddress, int uptime) {}

            public void receivedBeacon(EpDatagram datagram) {
                handleBeacon(datagram);
            }

            public void receivedBeacon(Beacon legacyBeacon) {
                String sernr = legacyBeacon.getSerialNrString();
                String name = legacyBeacon.getName();
                String host = legacyBeacon.getInetAddress().getHostAddress();
                // Legacy beacons carry no HTTP port or netmask, so fixed values are used for both.
                int port = 80;
                String netmask = "0.0.0.0";
                String version = legacyBeacon.getCompleteVersion();

                // Locks the outer instance, the same monitor as the synchronized getters, so the
                // contains-then-add step cannot interleave with another beacon for the same
                // serial.
                synchronized (DiscoveryService.this) {
                    if (devices.containsKey(sernr)) {
                        updateDevice(sernr, name, host, port, version, netmask);
                    } else {
                        addNewDevice(sernr, name, host, port, version, netmask);
                    }
                }
            }
        };
    }

    /**
     * Returns a new array, but the Device objects in it are the same ones updateDevice later
     * changes.
     */
    public synchronized Device[] getDevices() {
        return devices.values().toArray(new Device[0]);
    }

    public synchronized Device getDevice(String sernr) {
        return devices.get(sernr);
    }

    public void addDiscoveryListener(DiscoveryListener listener) {
        this.listeners.add(DiscoveryListener.class, listener);
    }

    public void removeDiscoveryListener(DiscoveryListener listener) {
        this.listeners.remove(DiscoveryListener.class, listener);
    }

    // handle received datagram
    private void handleBeacon(EpDatagram datagram) {
        // command 2: beacon
        if (2 == datagram.getHeader().getPropertyShort("hCommand")) {
            // Unsigned conversion keeps serials with the top bit set from turning negative.
            String sernrDigits = Integer.toUnsignedString(datagram.getBody().getPropertyInteger("bSernr"));
            String sernr = SERNR_MASK.substring(0, 12 - sernrDigits.length()) + sernrDigits;
            String name = datagram.getBody().getPropertyString("bName");
            String host = datagram.getHeader().getPropertyIP("hIP");
            // Masking reads the 16-bit port as unsigned, e.g. a short of -1 becomes 65535.
            int port = datagram.getBody().getPropertyShort("bPortHttp") & 0xFF_FF;
            String version = datagram.getBody().getPropertyString("bVersion");
            String netmask = datagram.getHeader().getPropertyIP("hNetmask");

            synchronized (DiscoveryService.this) {
                if (devices.containsKey(sernr)) {
                    updateDevice(sernr, name, host, port, version, netmask);
                } else {
                    addNewDevice(sernr, name, host, port, version, netmask);
                }
            }
        }
    }

    // update existing device in hashmap
    private void updateDevice(String sernr, String name, String host, int port, String version, String netmask) {
        // Caller must hold the lock and the serial must already be in the table, otherwise d is
        // null.
        Device d = devices.get(sernr);
        // Reachability is refreshed on every beacon, but this alone raises no update event.
        d.setMcastReachable(true);
        boolean changed = false;
        if (name != null && !name.equals(d.getName())) {
            d.setName(name);
            changed = true;
        }
        if (host != null && !host.equals(d.getHost())) {
            d.setHost(host);
            changed = true;
        }
        // Ports are always compared, while a null string field means the stored value is kept.
        if (port != d.getPort()) {
            d.setPort(port);
            changed = true;
        }
        if (version != null && !version.equals(d.getVersion())) {
            d.setVersion(version);
            changed = true;
        }
        if (netmask != null && !netmask.equals(d.getNetmask())) {
            d.setNetmask(netmask);
            changed = true;
        }
        if (changed) {
            Device device = d;
            // Listeners run later on the event thread and see the device's state at that time, not
            // a copy.
            EventQueue.invokeLater(() -> {
                System.out.println("Updated existing device " + device.getSernr());
                DiscoveryListener[] ll = listeners.getListeners(DiscoveryListener.class);
                for (DiscoveryListener l : ll) {
                    l.deviceUpdated(device);
                }
            });
        }
    }

    // add new device to hashmap
    private void addNewDevice(String sernr, String name, String host, int port, String version, String netmask) {
        Device d = new Device(name, host, port);
        d.setMcastReachable(true);
        d.setSernr(sernr);
        d.setVersion(version);
        d.setNetmask(netmask);
        devices.put(sernr, d);
        // The reachability check is started before listeners are notified of the new device.
        ProductLoader.checkDeviceReachableAsync(d);
        EventQueue.invokeLater(() -> {
            System.out.println("Added new device " + d.getSernr());
            DiscoveryListener[] ll = listeners.getListeners(DiscoveryListener.class);
            for (DiscoveryListener l : ll) {
                l.deviceAdded(d);
            }
        });
    }

    // clear all devices, and start scan
    public synchronized void clearAndRebuild() {
        // Devices removed here produce no listener event; listeners see discoveryStopped and then
        // discoveryStarted.
        stopDiscovery();
        devices.clear();
        startDiscovery();
    }

    // start scanning for devices which are sending beacons
    public void startDiscovery() {
        // Does nothing if discovery is already running or the application instance does not exist
        // yet.
        if (mt != null || BtStarter.getInstance() == null) {
            return;
        }

        mt = BtStarter.getInstance().getMulticastThread();
        mt.addListener(dl);
        mt.sendBytes(EpDatagram.getDiscoverDatagram((short) 64).getBytes());
        EventQueue.invokeLater(() -> {
            DiscoveryListener[] ll = listeners.getListeners(DiscoveryListener.class);
            for (DiscoveryListener l : ll) {
                l.discoveryStarted();
            }
        });
    }

    // stop scanning for beacons
    public void stopDiscovery() {
        if (mt == null) {
            return;
        }

        mt.removeListener(dl);
        // Clearing the field lets a later startDiscovery attach the listener again.
        mt = null;
        EventQueue.invokeLater(() -> {
            DiscoveryListener[] ll = listeners.getListeners(DiscoveryListener.class);
            for (DiscoveryListener l : ll) {
                l.discoveryStopped();
            }
        });
    }

    public static DiscoveryService getInstance() {
        // Creates the shared instance lazily on first use.
        if (INSTANCE == null) {
            INSTANCE = new DiscoveryService();
        }
        return INSTANCE;
    }
}
