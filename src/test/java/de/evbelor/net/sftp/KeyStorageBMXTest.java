/*
 * Asks a DeviceStandIn over BMX for its SSH key pair through KeyStorageBMX, once as the root user
 * and once as UID_BT1. The fetch helper turns the listener's callbacks into one result of two
 * flags. For root, the received keys are compared with those the device holds.
 */
package de.evbelor.net.sftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.evbelor.net.bmx.BrabeNix;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.device.DeviceBmx;
import stubs.device.DeviceStandIn;

/** The keys over BMX from the device stand-in (port 17361). */
public class KeyStorageBMXTest {

	@Test
	public void rootGetsTheDevicesKeyPairOtherUsersNone() throws Exception {
		DeviceStandIn device = new DeviceStandIn("--device", "sernr=BT0100000035", "http=17360", "bmx=17361", "ep=secret").start();
		BrabeNix con = new BrabeNix("127.0.0.1", 17361, "starter", 1, "id");
		try {
			con.openSocket(true);
			String[] keys = DeviceBmx.keys(device.getDevices().get(0));
			KeyStorageBMX root = new KeyStorageBMX(con, KeyStorageBMX.UID_ROOT);
			assertArrayEquals(new boolean[] { true, true }, fetch(root));
			// ISO-8859-1 maps each byte to exactly one char, so comparing the strings compares the
			// key bytes one for one.
			assertEquals(keys[0], new String(root.getPrivateKey(), StandardCharsets.ISO_8859_1));
			assertEquals(keys[1], new String(root.getPublicKey(), StandardCharsets.ISO_8859_1));
			// The same connection serves a second storage, and for UID_BT1 the device gives
			// neither key.
			assertArrayEquals(new boolean[] { false, false }, fetch(new KeyStorageBMX(con, KeyStorageBMX.UID_BT1)));
		} finally {
			con.closeSocket();
			device.stop();
		}
	}

	/** {private, public} available */
	private static boolean[] fetch(KeyStorageBMX keys) throws Exception {
		// Only the final callback or a failure completes the future. A failure completes it
		// exceptionally, so get throws an ExecutionException that carries the reason, and a
		// missing answer ends in a TimeoutException after 10 seconds.
		CompletableFuture<boolean[]> done = new CompletableFuture<>();
		keys.init(new BMXKeyListener() {
			@Override
			public void privateKeyReceived(boolean success, String error) {}

			@Override
			public void publicKeyReceived(boolean success, String error) {}

			@Override
			public void finishedReceivingKeys(boolean privateAvailable, boolean publicAvailable, KeyStorageInterface keyStorage) {
				done.complete(new boolean[] { privateAvailable, publicAvailable });
			}

			@Override
			public void keyRequestingFailed(String reason) {
				done.completeExceptionally(new AssertionError(reason));
			}
		}, true, true);
		return done.get(10, TimeUnit.SECONDS);
	}
}
