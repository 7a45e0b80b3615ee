/*
 * Runs NetworkValidator.validate on good and faulty settings. Zero means the settings pass, and
 * each kind of address fault has its own nonzero code, as the assertions list.
 */
package de.evbelor.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetworkValidatorTest {

	private static final String IP = "192.168.10.20", MASK = "255.255.255.0", GW = "192.168.10.1";

	/**
	 * Leaves the gateway and all three DNS servers empty, so only the address and mask decide the
	 * result.
	 */
	private static int ip(String ip, String mask) {
		return NetworkValidator.validate(ip, mask, "", "", "", "");
	}

	private static int gwDns(String gw, String dns1, String dns2, String dns3) {
		return NetworkValidator.validate(IP, MASK, gw, dns1, dns2, dns3);
	}

	@Test
	public void goodSettingsPassAndEachAddressFaultGivesItsCode() {
		assertEquals(0, gwDns(GW, "8.8.4.4", GW, ""));
		assertEquals(0, ip("10.1.2.3", "255.0.0.0"));
		assertEquals(1, ip("192.168.10.256", MASK));
		assertEquals(1, ip("192.168.10", MASK));
		assertEquals(2, ip("127.0.0.5", "255.0.0.0"));
		assertEquals(2, ip("224.0.0.1", MASK));
		// Under a 24-bit mask a last byte of 255 sets every host bit, which gives code 3; the
		// address with every host bit clear under an 8-bit mask gives code 4.
		assertEquals(3, ip("192.168.10.255", MASK));
		assertEquals(4, ip("10.0.0.0", "255.0.0.0"));
		assertEquals(5, ip("169.254.3.4", "255.255.0.0"));
		assertEquals(6, ip(IP, "255.0.255.0"));
		assertEquals(6, ip(IP, "255.255.255.254"));
		assertEquals(6, ip(IP, ""));
	}

}
