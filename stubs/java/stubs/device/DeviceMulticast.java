package stubs.device;

import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.pelravan.globals.Version;
import de.pelravan.globals.utils.ByteConv;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for a device's multicast side: on the group the starter joins (239.192.168.27, port
 * 1735), on every non-loopback interface as MulticastThread does, it sends the device's beacon at
 * start and every 30 s, and answers a v2 discover request (command 1) with its v2 beacon. The v2
 * beacon is built by the project's EpDatagram; the v1 beacon is written in the layout the
 * project's packets.v1.Beacon reads. Both name the device's host as its address and carry the
 * serial's ten digits as an unsigned 32-bit number (so up to BT4294967295). Keys:
 * <ul>
 * <li>{@code beacon}: the beacons sent, {@code v2} (default), {@code v1}, {@code v1+v2}, or
 * {@code none} (no multicast at all)</li>
 * <li>{@code mtype}: the v2 hType (default by serial: BT0... 2, BT1... 256, BT2... 1024)</li>
 * <li>{@code netmask}: the v2 hNetmask (default 255.0.0.0)</li>
 * <li>{@code mport}: the UDP port (default 1735)</li>
 * </ul>
 */
public class DeviceMulticast {

	private final DeviceSettings settings;
	private final int port;
	private final List<MulticastSocket> sockets = Collections.synchronizedList(new ArrayList<>());
	private Thread beacons;
	private final List<Consumer<EpDatagram>> handlers = new CopyOnWriteArrayList<>();

	public DeviceMulticast(DeviceSettings settings) {
		this.settings = settings;
		port = settings.getInt("mport", MulticastThread.DEFAULT_PORT);
	}

	public DeviceMulticast start() throws IOException {
		if (settings.get("beacon", "v2").equals("none")) {
			return this;
		}
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (ni.isLoopback() || !ni.supportsMulticast() || ni.isVirtual()) {
				continue;
			}
			MulticastSocket socket = new MulticastSocket(port);
			try {
				socket.setNetworkInterface(ni);
				socket.joinGroup(new InetSocketAddress(MulticastThread.DEFAULT_GROUP_ADDRESS, port), ni);
			} catch (IOException e) {
				socket.close();
				continue;
			}
			sockets.add(socket);
			daemon(() -> listen(socket), "mcast " + ni.getName());
		}
		beacons = daemon(() -> {
			do {
				sendBeacons(true);
			} while (sleep());
		}, "beacons " + settings.sernr());
		return this;
	}

	public void stop() {
		if (beacons != null) {
			beacons.interrupt();
		}
		synchronized (sockets) {
			sockets.forEach(MulticastSocket::close);
		}
	}

	private void listen(MulticastSocket socket) {
		byte[] buf = new byte[1024];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		while (!socket.isClosed()) {
			try {
				socket.receive(packet);
				if (packet.getLength() > 1 && buf[1] == EpDatagram.VERSION) {
					received(new EpDatagram(buf, 0, packet.getLength()));
				}
			} catch (Exception e) {
				// the socket was closed, or the packet is no v2 datagram
			}
		}
	}

	/** Hands every v2 datagram received to handler as well (for the other multicast parts) */
	public void handle(Consumer<EpDatagram> handler) {
		handlers.add(handler);
	}

	private void received(EpDatagram datagram) {
		if (datagram.getHeader().getPropertyShort("hCommand") == EpDatagram.CMD_DISCOVER) {
			sendBeacons(false);
		}
		handlers.forEach(h -> h.accept(datagram));
	}

	private void sendBeacons(boolean v1Too) {
		String kinds = settings.get("beacon", "v2");
		try {
			if (kinds.contains("v2")) {
				send(EpDatagram.getBeaconDatagram((short) type(), settings.host(),
						settings.get("netmask", "255.0.0.0"), sernr(), name(), fw(), (short) settings.getInt("http", 80)).getBytes());
			}
			if (v1Too && kinds.contains("v1")) {
				send(beaconV1());
			}
		} catch (IOException e) {
			System.err.println("device stand-in " + settings.sernr() + ": " + e);
		}
	}

	public void send(byte[] bytes) throws IOException {
		synchronized (sockets) {
			for (MulticastSocket socket : sockets) {
				socket.send(new DatagramPacket(bytes, bytes.length, MulticastThread.DEFAULT_GROUP_ADDRESS, port));
			}
		}
	}

	/**
	 * The 105 bytes of a v1 beacon, little-endian: header (version 1, command 2), then from byte 12
	 * the serial number, type, name, IPv4 address and version.
	 */
	private byte[] beaconV1() throws IOException {
		byte[] b = new byte[105];
		b[1] = 1;
		ByteConv.short2byte(b, 2, 2);
		ByteConv.long2byteIP(sernr(), b, 12);
		ByteConv.short2byte(b, 12 + 4, type());
		ByteConv.string2byte(name(), 31, b, 12 + 10);
		System.arraycopy(InetAddress.getByName(settings.host()).getAddress(), 0, b, 12 + 42, 4);
		Version v = new Version(fw());
		int[] parts = { v.getMajor(), v.getMinor(), v.getRevision(), v.getPre() };
		for (int i = 0; i < parts.length; i++) {
			ByteConv.long2byteIP(parts[i], b, 12 + 46 + 4 * i);
		}
		return b;
	}

	int type() {
		char family = settings.sernr().charAt(2);
		return settings.getInt("mtype", family == '1' ? 256 : family == '2' ? 1024 : 2);
	}

	private int sernr() {
		return (int) Long.parseLong(settings.sernr().substring(2));
	}

	private String name() {
		return settings.get("name", "Device");
	}

	private String fw() {
		return settings.get("fw", "1.0.0");
	}

	private static boolean sleep() {
		try {
			Thread.sleep(30_000);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}
}
