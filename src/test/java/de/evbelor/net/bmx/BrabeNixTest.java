/*
 * Runs BrabeNix as a client against a ServerSocket of the test on loopback, with the test playing
 * the device side of the BMX stream. Each packet is a little-endian u16 total length that counts
 * itself, a u16 command, then the body; read and packet decode and encode this frame. The test
 * checks the client's opening packets and its answer to a ping. It also checks that several
 * packets in one write are split apart and one packet in two writes is joined, each reported
 * through the listener in order.
 */
package de.evbelor.net.bmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.jobdata.BMXBasicJobData;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** BMX framing as a server sees it, against a socket of the test (port 17351). */
public class BrabeNixTest {

	@Test
	public void packetsAreCutFromTheStreamAndPingsAnswered() throws Exception {
		// Listens on loopback only with a backlog of 1; try-with-resources closes the server
		// socket at the end.
		try (ServerSocket server = new ServerSocket(17351, 1, InetAddress.getLoopbackAddress())) {
			BrabeNix con = new BrabeNix("127.0.0.1", 17351, "framing", 0, null);
			// A blocking queue polled with timeouts lets the test wait for callbacks without
			// assuming when or on which thread they run.
			BlockingQueue<String> events = new LinkedBlockingQueue<>();
			con.addBMXListener(new BMXListenerAdapter() {
				@Override
				public void getAutoListe(BMXBasicJobData job) {
					events.add(job.getIndex() + " " + job.getName() + " " + job.getLibID().getMagic());
				}

				@Override
				public void getSystem(int result, String data) {
					events.add(result + " " + data);
				}

				@Override
				public void getAstroFunc(short sunrise, byte summertime, String sunset) {
					events.add(sunrise + " " + summertime + " " + sunset);
				}
			});
			// The client connects before accept is called, because accept blocks on this same
			// thread until a connection arrives.
			assertTrue(con.openSocket());
			Socket device = server.accept();
			DataInputStream in = new DataInputStream(device.getInputStream());
			OutputStream out = device.getOutputStream();

			// the client names itself (sub-commands 0-3) and pings
			Set<String> got = new HashSet<>();
			while (got.size() < 5) got.add(read(in));
			// The first five packets are gathered in a set, so their order does not matter.
			// Identification packets read as "0 sub name" with the connection name "framing", and
			// a ping reads as "10".
			assertTrue(got.contains("0 0 framing") && got.contains("0 3 framing") && got.contains("10"));

			// a ping is answered with a pong
			out.write(packet(10));
			// Command 10 from the device is answered with command 11.
			assertEquals("11", read(in));

			// three packets in one piece, one packet in two
			byte[] jobs = packet(101, 7, 0x01020304, "Timer");
			// This entry, with index 0, magic 0 and an empty name, still reaches getAutoListe and
			// yields "0  0", with two spaces around the empty name.
			byte[] end = packet(101, 0, 0, "");
			// The callback gets sunrise 420 and sunset "1260" from the text, and 1 as summertime.
			byte[] astro = packet(126, 1, "420 1260");
			out.write(ByteBuffer.allocate(jobs.length + end.length + astro.length).put(jobs).put(end).put(astro).array());
			byte[] system = packet(30, 1, "01.02.2024 10:11:12");
			// The first 5 bytes end inside the u32 result. The flush and the 100 ms pause make the
			// client likely to receive the two halves separately.
			out.write(system, 0, 5);
			out.flush();
			Thread.sleep(100);
			out.write(system, 5, system.length - 5);
			assertEquals("7 Timer " + 0x01020304, events.poll(5, TimeUnit.SECONDS));
			assertEquals("0  0", events.poll(5, TimeUnit.SECONDS));
			assertEquals("420 1 1260", events.poll(5, TimeUnit.SECONDS));
			assertEquals("1 01.02.2024 10:11:12", events.poll(5, TimeUnit.SECONDS));
			con.closeSocket();
		}
	}

	/** "command" or, for identification, "0 sub text" */
	private static String read(DataInputStream in) throws Exception {
		// The length is little-endian and includes its own two bytes, so length - 2 bytes follow.
		int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
		byte[] p = new byte[length - 2];
		in.readFully(p);
		int command = p[0] & 0xff | (p[1] & 0xff) << 8;
		// For identification, p[2] is the sub-command and the name runs from offset 6 up to, but
		// not including, the final NUL.
		return command != 0 ? "" + command : "0 " + p[2] + " " + new String(p, 6, p.length - 7, StandardCharsets.ISO_8859_1);
	}

	/** [length][command] then each Integer as u32, each String NUL-terminated */
	private static byte[] packet(int command, Object... parts) {
		// The length is written as 0 here and overwritten once the size is known. The 256-byte
		// buffer limits how large a packet can be.
		ByteBuffer p = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0).putShort((short) command);
		for (Object part : parts) {
			if (part instanceof Integer) p.putInt((Integer) part);
			else p.put((part + "\0").getBytes(StandardCharsets.ISO_8859_1));
		}
		// packet(10) has length 4; packet(101, 7, 0x01020304, "Timer") has 2 + 2 + 4 + 4 + 6 = 18.
		p.putShort(0, (short) p.position());
		return java.util.Arrays.copyOf(p.array(), p.position());
	}
}
