/*
 * Listens with a MulticastThread on port 17351 while a DeviceStandIn sends beacons in both
 * versions to the same port. The listener sorts v2 datagrams and v1 beacons into two queues, and
 * the test checks the header and body fields of each. It then sends a discover datagram and checks
 * the answer. The thread must end on interrupt.
 */
package de.evbelor.net.mcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.device.DeviceStandIn;

/**
 * Runs inside netns-run: the stand-in's beacons reach the project's MulticastThread over the group.
 */
public class MulticastThreadTest {

	private static final int PORT = 17351;

	@Test
	public void beaconsOfBothVersionsAndTheDiscoverAnswerAreRead() throws Exception {
		BlockingQueue<EpDatagram> v2 = new LinkedBlockingQueue<>();
		BlockingQueue<Beacon> v1 = new LinkedBlockingQueue<>();
		MulticastThread mt = new MulticastThread(MulticastThread.DEFAULT_GROUP_ADDRESS, PORT, (short) 64, true);
		mt.addListener(new DatagramListenerAdapter() {
			public void receivedBeacon(EpDatagram datagram) {
				v2.add(datagram);
			}

			public void receivedBeacon(Beacon beacon) {
				v1.add(beacon);
			}
		});
		mt.start();
		// Gives the thread time to start receiving before the first beacon is sent.
		Thread.sleep(1500);
		DeviceStandIn standIn = new DeviceStandIn("--device", "sernr=BT2210000020", "fw=3.9.6-pre3", "name=Hall",
				"host=127.0.0.5", "http=17352", "netmask=255.255.0.0", "beacon=v1+v2", "mport=" + PORT).start();
		try {
			EpDatagram d = v2.poll(5, TimeUnit.SECONDS);
			assertEquals("127.0.0.5 255.255.0.0 1024", d.getHeader().getPropertyIP("hIP") + " "
					+ d.getHeader().getPropertyIP("hNetmask") + " " + d.getHeader().getPropertyShort("hType"));
			// The serial number is above Integer.MAX_VALUE, so the body holds it as a negative
			// int, and toUnsignedString turns it back into its decimal digits.
			assertEquals("2210000020 Hall 3.9.6-pre3 17352", Integer.toUnsignedString(d.getBody().getPropertyInteger("bSernr")) + " "
					+ d.getBody().getPropertyString("bName") + " " + d.getBody().getPropertyString("bVersion") + " "
					+ d.getBody().getPropertyShort("bPortHttp"));

			Beacon b = v1.poll(5, TimeUnit.SECONDS);
			// InetAddress.toString puts an empty host name before the slash, which is why the
			// expected text has a leading slash.
			assertEquals("BT2210000020 Hall 3.9.6-pre3 /127.0.0.5",
					b.getSerialNrString() + " " + b.getName() + " " + b.getCompleteVersion() + " " + b.getInetAddress());

			Thread.sleep(500);
			// Dropping the beacons queued so far means the datagram polled next arrived after the
			// discover request was sent.
			v2.clear();
			mt.sendBytes(EpDatagram.getDiscoverDatagram((short) 64).getBytes());
			assertEquals(0xFFFF & 17352, v2.poll(5, TimeUnit.SECONDS).getBody().getPropertyShort("bPortHttp"));
		} finally {
			standIn.stop();
			mt.interrupt();
		}
		// These run after the finally block, so the thread must stop within a second of being
		// interrupted, or the test fails.
		mt.join(1000);
		assertFalse(mt.isAlive());
	}
}
