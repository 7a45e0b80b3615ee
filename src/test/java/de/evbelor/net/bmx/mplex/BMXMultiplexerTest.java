/*
 * Starts a DeviceStandIn that serves BMX on port 1735, then the multiplexer through its main, and
 * connects clients to the multiplexer on port 1835. Each client passes its telegrams into a queue
 * through a listener. The next helper picks the first telegram for one group address out of that
 * queue, and await polls a condition. The tests check that clients see the device's table and
 * telegrams, that their own telegrams reach the device, and that the multiplexer comes back after
 * the device restarts.
 */
package de.evbelor.net.bmx.mplex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbelor.net.bmx.BMXListenerAdapter;
import de.evbelor.net.bmx.BrabeNix;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.knx.address.EIBAddress2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.DeviceStandIn;

/** The multiplexer as its main starts it, beside the device stand-in's BMX server on 1735. */
public class BMXMultiplexerTest {

	/**
	 * The table option preloads two group values on the device, and the tele option gives the
	 * 1/2/5 telegram that the tests wait for again after each clear. The reconnect test restarts
	 * the device with these same arguments, so it starts from the same table.
	 */
	private static final String[] DEVICE = { "--device", "sernr=BT0100000035", "http=18350", "bmx=1735",
			"table=1/2/3:01,1/2/4:00ff", "tick=300", "tele=1/2/5:2a" };
	private static DeviceStandIn device;

	@BeforeClass
	public static void start() throws Exception {
		// Set before main runs, so the short retry time is already in place when the multiplexer
		// connects; the reconnect test's 500 ms pause is longer than it.
		BrabeNix.RECONNECT_TIME = 300;
		device = new DeviceStandIn(DEVICE).start();
		BMXMultiplexer.main(new String[0]);
	}

	@AfterClass
	public static void stop() {
		device.stop();
	}

	@Test
	public void twoClientsGetTheTableAndTheDevicesTelegramsAndTheirOwnReachTheDevice() throws Exception {
		BlockingQueue<BMXTelegram> a = new LinkedBlockingQueue<>(), b = new LinkedBlockingQueue<>();
		BrabeNix ca = client("a", a), cb = client("b", b);
		// 1/2/3 holds the byte 01 and 1/2/4 holds the bytes 00 ff, so byte index 1 of the second
		// value is 0xff.
		assertEquals(1, cb.getTelegramForAddress(ga("1/2/3")).getValue()[0]);
		assertEquals((byte) 0xff, ca.getTelegramForAddress(ga("1/2/4")).getValue()[1]);
		assertEquals("BMX Device", ca.getServerName());

		// both get the telegram the device sends afterwards
		a.clear();
		b.clear();
		assertEquals(0x2a, next(a, ga("1/2/5")).getValue()[0]);
		assertEquals(0x2a, next(b, ga("1/2/5")).getValue()[0]);

		// a client's telegram reaches the device
		ca.sendPacket(BMXPackets.constructTelegram(ga("1/2/6"), 0, 0x21, new byte[] { 7 }));
		// The device's table lists the new address with its byte 7 only once the multiplexer has
		// passed the telegram on, so this polls for it rather than checking once.
		await(() -> device.getDevices().get(0).get("table").contains("1/2/6:07"));

		// an internal read is answered from the table
		b.clear();
		cb.sendPacket(BMXPackets.constructTelegram(ga("1/2/4"), 0, 0x02, new byte[16]));
		assertEquals((byte) 0xff, next(b, ga("1/2/4")).getValue()[1]);
		ca.closeSocket();
		cb.closeSocket();
	}

	@Test
	public void theMultiplexerReconnectsWhenTheDeviceIsBack() throws Exception {
		BlockingQueue<BMXTelegram> a = new LinkedBlockingQueue<>();
		BrabeNix ca = client("c", a);
		// Stopping the device shared by the class means this test must restart it, so that the
		// @AfterClass stop has a running device to stop.
		device.stop();
		Thread.sleep(500);
		a.clear();
		device = new DeviceStandIn(DEVICE).start();
		assertEquals(0x2a, next(a, ga("1/2/5")).getValue()[0]);
		ca.closeSocket();
	}

	/** a client of the multiplexer, online with its table complete, its telegrams going to the queue */
	private static BrabeNix client(String name, BlockingQueue<BMXTelegram> telegrams) throws Exception {
		// Port 1835 is the multiplexer's, not the device's 1735, so every telegram these clients
		// see has passed through the multiplexer.
		BrabeNix con = new BrabeNix("127.0.0.1", 1835, name, 0, null);
		con.addBMXListener(new BMXListenerAdapter() {
			@Override
			public void getTelegram(BMXTelegram telegram) {
				telegrams.add(telegram);
			}
		});
		assertTrue(con.openSocket(true));
		con.setOnline(true);
		con.enableAdressTable();
		// The assertions on getTelegramForAddress rely on the table being complete, so the client
		// is returned only after this.
		await(con::addressTableIsCompleted);
		return con;
	}

	private static BMXTelegram next(BlockingQueue<BMXTelegram> telegrams, int address) throws InterruptedException {
		// A single 20-second deadline covers the whole search. Telegrams for other addresses are
		// skipped without extending it, and once the remaining time is zero or negative, poll
		// returns null at once unless a telegram is already queued.
		long end = System.currentTimeMillis() + 20000;
		for (BMXTelegram t; (t = telegrams.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (t.getAddress() == address) return t;
		}
		throw new AssertionError("no telegram for " + address);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 checks 50 ms apart, about 10 seconds; the last check runs again inside
		// assertTrue, so a condition that became true on the final sleep still passes.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	private static int ga(String address) {
		return EIBAddress2.getAddress(address).getIntAddress();
	}
}
