/*
 * Logs in over SFTP to a DeviceStandIn with keys fetched over BMX, opening the container with the
 * ep string the device was started with. It reads the tunneling_ia file, which must hold exactly
 * the value given on the device's command line. A second container given a different ep string
 * must fail to log in.
 */
package de.evbelor.net.sftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.evbelor.net.bmx.BrabeNix;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import stubs.device.DeviceStandIn;

/** SFTP with the keys from BMX against the device stand-in (ports 17371, 17372). */
public class SftpContainerTest {

	@Test
	public void tunnelingIaIsReadWithTheRightEpStringOnly() throws Exception {
		DeviceStandIn device = new DeviceStandIn("--device", "sernr=BT0100000035", "http=17370", "bmx=17371", "ssh=17372",
				"ep=secret", "tunneling_ia=1.1.250;1.1.251").start();
		BrabeNix con = new BrabeNix("127.0.0.1", 17371, "starter", 1, "id");
		try {
			con.openSocket(true);
			SftpContainer sc = new SftpContainer("127.0.0.1", 17372, new KeyStorageBMX(con, 0));
			// The string given here must match the ep option of the device for the login to
			// succeed.
			sc.init("secret");
			FileInterface fi = sc.getFileInterface();
			assertEquals("1.1.250;1.1.251", IOUtils.toString(fi.readFromFile("/config/yabus/tunneling_ia", true), StandardCharsets.US_ASCII));
			fi.closeConnection();
			try {
				// A fresh container and key storage are used, so the failure comes from the ep
				// string alone and not from the session opened above.
				new SftpContainer("127.0.0.1", 17372, new KeyStorageBMX(con, 0)).init("wrong");
				fail("logged in with a wrong ep string");
			} catch (EvbeLorSftpException expected) {
				// no login
			}
		} finally {
			con.closeSocket();
			device.stop();
		}
	}
}
