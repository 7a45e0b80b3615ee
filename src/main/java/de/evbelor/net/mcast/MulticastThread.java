/*
 * Joins a multicast group on every usable network interface, sends and receives datagrams there,
 * and hands parsed packets to registered DatagramListener objects. Starting the thread runs run(),
 * which binds one MulticastSocket per non-loopback, multicast-capable, non-virtual interface into
 * the shared sockets list. It then starts one MulticastListener thread per socket and, if asked, a
 * beacon thread that resends a beacon every 30 seconds. Each listener reads datagrams, picks the
 * v1 or v2 parser from the second byte, and passes beacons, configs and JSON packets to the
 * listeners. Interrupting the MulticastThread ends its idle loop, which interrupts the listener
 * threads and closes all sockets; sendBytes writes to whichever sockets are bound at that moment.
 */
package de.evbelor.net.mcast;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v1.DatagramHeader;
import de.evbelor.net.mcast.packets.v2.BodyJSON;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.event.EventListenerList;

public class MulticastThread extends Thread {

	public static final String DEFAULT_IP = "239.192.168.27";
	/**
	 * Set by the static block below; stays null if building the address throws.
	 */
	public static InetAddress DEFAULT_GROUP_ADDRESS;

	static {
		try {
			DEFAULT_GROUP_ADDRESS = InetAddress.getByAddress(new byte[] {(byte) 0xef, (byte) 0xc0, (byte) 0xa8, (byte)0x1b});
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public static final int DEFAULT_PORT = 1735;

	private static final int V1_HEADER_LENGTH = 12;
	/**
	 * Twelve header bytes plus the 93-byte beacon body that Beacon reads, body offsets 0 through
	 * 92.
	 */
	private static final int V1_BEACON_LENGTH = V1_HEADER_LENGTH + 93;

	private final InetAddress inetAddress;
	private final int port;
	/**
	 * Filled by run(); every loop over it locks the list itself, as a synchronized list requires
	 * for iteration.
	 */
	private final List<MulticastSocket> sockets = Collections.synchronizedList(new ArrayList<MulticastSocket>());
	/**
	 * getListeners returns a fresh array, so dispatching from listener threads does not block
	 * addListener or removeListener.
	 */
	private final EventListenerList listener = new EventListenerList();
	private short ownerType = 0;
	private boolean sendBeacons = true;

	private Thread beaconThread = null;

	/**
	 * Sends one beacon at once and then every 30 seconds. The isInterrupted check reads the
	 * MulticastThread's flag, not the beacon thread's; stopBeacons ends this loop through the
	 * InterruptedException from sleep.
	 */
	private final Runnable beaconSender = new Runnable() {
		public void run() {
			while (true) {
				if(isInterrupted()){
					break;
				}
				sendBytes(EpDatagram.getBeaconDatagram(ownerType).getBytes());
				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	};

	public MulticastThread(InetAddress inetAddress, int port, short ownerType, boolean sendBeacons) {
		this.ownerType = ownerType;
		this.inetAddress = inetAddress;
		this.port = port;
		this.sendBeacons = sendBeacons;

	}

	/**
	 * Sends the packet to the configured group and port once through each bound socket, so one
	 * call gives one copy per interface; before run() has bound any socket nothing is sent. Any
	 * exception is printed and ends the loop, so sockets after a failing one are skipped for that
	 * call.
	 */
	public void sendBytes(byte[] bs) {
		DatagramPacket datagramPacket;
		try {
			datagramPacket = new DatagramPacket(bs, bs.length, inetAddress, port);
			synchronized (sockets) {
				for (MulticastSocket socket : sockets) {
					socket.send(datagramPacket);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like sendBytes(byte[]) but to the given host and port; the host is resolved once before
	 * sending, and a name that cannot be resolved is printed and nothing is sent.
	 */
	public void sendBytes(byte[] bs, String ip, int port) {
		try {
			final DatagramPacket datagramPacket = new DatagramPacket(bs, bs.length, InetAddress.getByName(ip), port);
			synchronized (sockets) {
				for (MulticastSocket socket : sockets) {
					socket.send(datagramPacket);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void run() {
		try {
			// The interface checks can throw SocketException, which ends the whole scan through
			// the outer catch, keeping the sockets bound so far.
			for (Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements();) {
				NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
				if (networkInterface.isLoopback()) {
					continue;
				}
				if (!networkInterface.supportsMulticast()) {
					continue;
				}
				if (networkInterface.isVirtual()) {
					continue;
				}

				MulticastSocket multicastSocket = null;
				try {
					multicastSocket = new MulticastSocket(port);
					multicastSocket.setReuseAddress(true);
					multicastSocket.setNetworkInterface(networkInterface);
					sockets.add(multicastSocket);
					System.out.println("bound multicast socket to " + networkInterface.getDisplayName());
				} catch (Exception e) {
					// A socket that fails during setup is closed and never added, so the list
					// holds only configured sockets.
					if (multicastSocket != null) {
						multicastSocket.close();
					}
					System.out.println("unable to bind socket to interface: " + networkInterface.getDisplayName());
					continue;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Thread[] multicastListeners;
		synchronized (sockets) {
			// An entry stays null when the interface name cannot be read, which is why the
			// shutdown loop skips nulls.
			multicastListeners = new Thread[sockets.size()];
			for (int i = 0; i < sockets.size(); i++) {
				try {
					multicastListeners[i] = new Thread(new MulticastListener(sockets.get(i)), "MulticastSocket_" + (sockets.get(i).getNetworkInterface().getDisplayName()));
					multicastListeners[i].start();
				} catch (SocketException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// Gives the listener threads a moment to join the group before the first beacon goes
			// out.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
		}

		if (sendBeacons) {
			startBeacons();
		}

		// Idles until this thread is interrupted, checking ten times a second.
		while (true) {
			if(isInterrupted()){
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// The catch clears the flag this loop and the listeners check: set it again.
				interrupt();
			}
		}

		// Listener threads are interrupted, then the sockets closed; closing makes a blocked
		// receive throw, after which each listener sees this thread's flag set and leaves its
		// loop.
		for (Thread ml : multicastListeners) {
			if (ml != null) {
				ml.interrupt();
			}
		}
		synchronized (sockets) {
			for (MulticastSocket socket : sockets) {
				socket.close();
			}
		}
	}

	public void startBeacons(){
		// A running beacon thread is stopped first, so repeated calls do not pile up beacon loops.
		if ((beaconThread != null) && beaconThread.isAlive()) {
			stopBeacons();
		}

		beaconThread = new Thread(beaconSender);
		beaconThread.start();
	}

	public void stopBeacons(){
		if (beaconThread != null) {
			// The interrupt wakes the beacon thread from its 30-second sleep, which ends its loop.
			beaconThread.interrupt();
			beaconThread = null;
		}
	}

	public void addListener(DatagramListener listener) {
		this.listener.add(DatagramListener.class, listener);
	}

	public void removeListener(DatagramListener listener) {
		this.listener.remove(DatagramListener.class, listener);
	}

	/**
	 * Recent JSON packet numbers shared by all listener threads and guarded by locking the list
	 * itself; used by command 8 in gotDatagramV2.
	 */
	private final LinkedList<Integer> jsonUniquePacketNoHistory = new LinkedList<>();

	/**
	 * Runs on its own thread for one socket: joins the group, then receives into one reused buffer
	 * until the MulticastThread is interrupted.
	 */
	class MulticastListener implements Runnable {
		MulticastSocket socket;
		Random random = new Random();

		public MulticastListener(MulticastSocket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				// A failed join is only logged; the loop still receives whatever reaches the
				// socket's port.
				socket.joinGroup(inetAddress);
			} catch (SocketException e1) {
				try {
					System.err.println("SocketException: " + e1.getMessage() + " on interface " + socket.getNetworkInterface().getDisplayName());
				} catch (SocketException e) {
					throw new RuntimeException(e);
				}
			} catch (Exception e){
				e.printStackTrace();
			}

			// One buffer serves every receive, so a parser that keeps data must copy it before the
			// next receive overwrites it.
			final DatagramPacket datagramPacket = new DatagramPacket(new byte[1024], 1024);

			while (true) {
				// This reads the enclosing MulticastThread's flag, not this listener thread's own.
				if (isInterrupted()) {
					try {
						stopBeacons();
						socket.leaveGroup(inetAddress);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				try {
					socket.receive(datagramPacket);
				}

				catch (IOException e1) {
					System.err.println(e1.getMessage());
					continue;
				}

				// Two bytes are needed for the version byte at index 1; 0x01 selects v1 parsing,
				// 0x02 v2, and any other value is ignored.
				if (datagramPacket.getLength() < 2) {
					continue;
				}

				switch (datagramPacket.getData()[1]) {
				case 0x01:
					gotDatagramV1(datagramPacket);
					break;
				case 0x02:
					gotDatagramV2(datagramPacket);
					break;
				}

			}
		}

		private void gotBeaconV1(Beacon beacon) {
			DatagramListener list[] = listener.getListeners(DatagramListener.class);
			for (DatagramListener listener : list) {
				listener.receivedBeacon(beacon);
			}
		}

		private void gotBeaconV2(EpDatagram epDatagram) {
			DatagramListener list[] = listener.getListeners(DatagramListener.class);
			for (DatagramListener listener : list) {
				listener.receivedBeacon(epDatagram);
			}
		}

		private void gotDatagramV1(DatagramPacket datagramPacket) {
			if (datagramPacket.getLength() < V1_HEADER_LENGTH) {
				return;
			}
			// Only command 0x0002, a beacon, is handled; other commands are dropped.
			DatagramHeader datagramHeader = new DatagramHeader(datagramPacket);

			switch (datagramHeader.getCommand()) {
			case 0x0002:
				// The reused buffer is cut to the received length, then zero-padded to at least
				// 105 bytes so Beacon's fixed offsets stay in range: a 60-byte packet gets 45 zero
				// bytes, read as zero numbers and empty strings. The cut keeps stale bytes from
				// earlier, longer packets out of the beacon.
				byte[] received = Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength());
				Beacon beacon = new Beacon(datagramHeader, Arrays.copyOf(received, Math.max(received.length, V1_BEACON_LENGTH)), V1_HEADER_LENGTH);
				gotBeaconV1(beacon);
				break;
			default:
				break;
			}
		}

		private void gotDatagramV2(DatagramPacket datagramPacket) {
			EpDatagram epDatagram;
			byte[] data = datagramPacket.getData();

			try {
				// A packet that fails to parse is printed and dropped.
				epDatagram = new EpDatagram(data, 0, datagramPacket.getLength());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Commands 4 and 8 reach listeners with the sender's address and port; 5, 6, 7 and
			// unknown values are dropped.
			switch (epDatagram.getHeader().getPropertyShort("hCommand")) {
			case 2:
				// beacon, dispatched only for known module types
				switch (epDatagram.getHeader().getPropertyShort("hType")) {
				// Beacon types 2, 4, 256, 1024, 2048, 4096 and 8192 are passed on; any other hType
				// drops the beacon.
				case 2:
					gotBeaconV2(epDatagram);
					break;

				case 4:
					gotBeaconV2(epDatagram);
					break;

				case 256:
					gotBeaconV2(epDatagram);
					break;

				case 1024:
					gotBeaconV2(epDatagram);
					break;

				case 2048:
					gotBeaconV2(epDatagram);
					break;

				case 4096:
					gotBeaconV2(epDatagram);
					break;

				case 8192:
					gotBeaconV2(epDatagram);
					break;

				default:
					break;
				}
				break;

			case 1:
				// discovery request: answer with a beacon after a random delay
				Thread t = new Thread("DiscoveryBeaconReply") {

					@Override
					public void run() {
						try {
							Thread.sleep(random.nextInt(3000));
						} catch (InterruptedException e) {
							this.interrupt();
						}
						if (!this.isInterrupted()) {
							EpDatagram beaconDatagram = EpDatagram.getBeaconDatagram(ownerType);
							if (beaconDatagram != null) {
								sendBytes(beaconDatagram.getBytes());
							}
						}
					}
				};
				t.start();

				break;

			case 4:
				DatagramListener list[] = listener.getListeners(DatagramListener.class);
				for (DatagramListener datagramListener : list) {
					try {
						// A failing listener is printed so the remaining listeners still receive
						// the config.
						datagramListener.receivedConfig(epDatagram, datagramPacket.getAddress(), datagramPacket.getPort());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case 5:
				break;

			case 6:
				break;

			case 7:
				break;

			case 8:
				// JSON packet; duplicates of recently seen packet numbers are dropped
				if (!(epDatagram.getBody() instanceof BodyJSON)) {
					break;
				}
				int packetNo = ((BodyJSON) epDatagram.getBody()).getUniquePacketNo();
				synchronized (jsonUniquePacketNoHistory) {
					// -1 is never treated as a duplicate but is still recorded. With history [1,
					// 2, 3, 4], packet 5 is added and 1 removed, giving [2, 3, 4, 5]; a repeated 3
					// then ends the case without reaching any listener.
					if (packetNo != -1) {
						if (jsonUniquePacketNoHistory.contains(packetNo)) {
							break;
						}
					}
					jsonUniquePacketNoHistory.add(packetNo);
					while (jsonUniquePacketNoHistory.size() > 4) {
						jsonUniquePacketNoHistory.remove(0);
					}
				}

				list = listener.getListeners(DatagramListener.class);
				for (DatagramListener datagramListener : list) {
					try {
						datagramListener.receivedJSON(epDatagram, datagramPacket.getAddress(), datagramPacket.getPort());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
