/*
 * Checks that tokens built by the relay TokenMaker are read into an expiry date and connection
 * parameters, and that expired or malformed tokens are refused with the matching resource strings.
 * It also checks that tokens of several lengths survive a round trip through the preferences.
 */
package de.pelravan.starter.utils.remote;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.pelravan.starter.StarterGui;
import de.pelravan.starter.model.StarterPreferences;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

import stubs.relay.TokenMaker;

public class AccessTokenTest {

	/**
	 * Passes only if the SSHConnection constructor throws IllegalArgumentException and its message
	 * equals the string of the given resource key.
	 */
	private static void refused(String token, String key) {
		try {
			new SSHConnection(token);
			fail("accepted: " + token);
		} catch (IllegalArgumentException e) {
			assertEquals(getString(key), e.getMessage());
		}
	}

	private static String base64(String json) {
		return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void tokensAreReadWhenValidAndRefusedWhenInvalidOrExpired() throws Exception {
		long before = System.currentTimeMillis();
		String token = TokenMaker.make("host=relay.example", "port=2222", "http=8080", "ssh=8022", "bmx=8023", "days=1", "key=target/relay/token.pub");
		// The newlines around the token check that a pasted token with surrounding whitespace is
		// still accepted.
		SSHConnection con = new SSHConnection("\n" + token + "\n");
		// days=1 puts the expiry one day (86400000 ms) after the token was made, so it must lie
		// between a day after the start and a day after now.
		assertTrue(con.getExpiryDate() >= before + 86400000L && con.getExpiryDate() <= System.currentTimeMillis() + 86400000L);
		ConnectionParameter cp = ConnectionParameter.decryptToken(token);
		// No https key was given when the token was made, so the HTTPS port reads -1.
		assertEquals("relay.example:2222 8080 8022 8023 -1", cp.getUrl() + ":" + cp.getPort() + " " + cp.getPortHTTP() + " " + cp.getPortSSH() + " "
				+ cp.getPortBMX() + " " + cp.getPortHTTPS());

		// days=-1 makes a token that expired a day ago, and it must be refused as expired, not as
		// invalid.
		refused(TokenMaker.make("http=8080", "ssh=8022", "bmx=8023", "days=-1", "key=target/relay/token.pub"), "virtep.tokenexpired");
		// The cases are text that is not Base64, Base64 of non-JSON, an empty object, an array,
		// and an object with other fields; each must decrypt to null and be refused as invalid.
		for (String bad : new String[] { "not a token", base64("not json"), base64("{}"), base64("[1,2]"),
				base64("{\"expiry\":1,\"user\":\"u\",\"host\":\"h\",\"port\":22}") }) {
			assertNull(bad, ConnectionParameter.decryptToken(bad));
			refused(bad, "virtep.invalidtoken");
		}
	}

	@Test
	public void longTokensAreStoredInChunks() throws Exception {
		StarterGui.usePreferences("access-token");
		StarterPreferences prefs = StarterPreferences.getInstance();
		assertNull(prefs.getToken());
		// The lengths sit at, just over and far over 8192. The final 5 checks that nothing of the
		// 20000-character token is left in a short one.
		for (int len : new int[] { 8192, 8193, 20000, 5 }) {
			// The last character is len % 10, so 8193 ends in '3', and each token differs from the
			// one before it.
			String token = "x".repeat(len - 1) + len % 10;
			prefs.putToken(token);
			assertEquals(token, prefs.getToken());
		}
	}
}
