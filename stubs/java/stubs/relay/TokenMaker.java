package stubs.relay;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import de.pelravan.globals.HexUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.device.DeviceSettings;

/**
 * Stand-in for the vendor's service that hands out access tokens for a virtual device: makes a new
 * RSA key pair and a token for the relay (stubs.relay.Relay) in the format ConnectionParameter
 * reads, the private key protected by the passphrase SSHConnection passes. Writes the token to
 * the file {@code token} (target/relay/token, to paste into the starter) and the public key, for
 * the relay's {@code relaykey}, to the file {@code key}. Arguments (key=value): user (demo), host
 * (127.0.0.1) and port (22) of the relay, http, ssh, bmx and optionally https (the device's
 * ports), days (valid for, 30; below 0 gives an expired token), key (target/relay/id.pub), token,
 * bits (2048).
 *
 * <pre>
 * TokenMaker user=demo host=127.0.0.1 port=18622 http=18680 ssh=18681 bmx=18682 key=target/relay/id.pub
 * </pre>
 */
public class TokenMaker {

	/** The passphrase SSHConnection passes for the token's private key */
	static final byte[] PASSPHRASE = "SSH_PASSPHRASE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

	public static String make(String... args) throws Exception {
		Map<String, String> given = new LinkedHashMap<>();
		for (String arg : args) {
			given.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		DeviceSettings a = new DeviceSettings(given);
		KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, a.getInt("bits", 2048));
		ByteArrayOutputStream prv = new ByteArrayOutputStream();
		ByteArrayOutputStream pub = new ByteArrayOutputStream();
		pair.writePrivateKey(prv, PASSPHRASE);
		pair.writePublicKey(pub, a.get("user", "demo"));
		Path key = Paths.get(a.get("key", "target/relay/id.pub"));
		Files.createDirectories(key.toAbsolutePath().getParent());
		Files.write(key, pub.toByteArray());

		ObjectNode json = new ObjectMapper().createObjectNode();
		json.put("expiry", System.currentTimeMillis() + a.getInt("days", 30) * 86400000L);
		json.put("user", a.get("user", "demo"));
		json.put("host", a.get("host", "127.0.0.1"));
		json.put("port", a.getInt("port", 22));
		for (String port : new String[] { "http", "ssh", "bmx", "https" }) {
			if (a.get(port) != null) {
				json.put(port, a.getInt(port, -1));
			}
		}
		json.put("privateKey", HexUtils.getHex(prv.toByteArray()));
		json.put("publicKey", HexUtils.getHex(pub.toByteArray()));
		return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		String token = make(args);
		Path file = Paths.get("target/relay/token");
		for (String arg : args) {
			file = arg.startsWith("token=") ? Paths.get(arg.substring(6)) : file;
		}
		Files.write(file, token.getBytes(StandardCharsets.US_ASCII));
		System.out.println("token in " + file + ", public key for the relay's relaykey in the file key");
	}
}
