/*
 * Tests NetworkConfiguration without a network: a MulticastThread subclass records every sent byte
 * array and every added listener in lists. Sent datagrams are parsed back with EpDatagram to read
 * their JSON body. Answers are built with BodyJSON.getAnswer, wrapped in a CMD_JSON datagram and
 * handed to the first listener. One test checks that an answer is taken only when its invokeId,
 * command and type match the request. The other decrypts the setConfiguration data with AES keyed
 * by MD5 of the password in the form each device family keeps.
 */
package de.pelravan.starter.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.evbelor.net.mcast.DatagramListener;
import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.packets.v2.BodyJSON;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.pelravan.globals.Base64Native;
import de.pelravan.globals.HashUtils;
import de.pelravan.servlet.utils.auth.EncryptUtils;
import de.pelravan.starter.model.Device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** What NetworkConfiguration sends and which answers it takes, with the multicast thread's send and listeners caught */
public class NetworkConfigurationTest {

	/**
	 * JUnit makes a new instance for each test method, so each test starts with empty lists.
	 */
	private final List<byte[]> sent = new ArrayList<>();
	private final List<DatagramListener> listeners = new ArrayList<>();
	/**
	 * The two overrides send each datagram and listener into the lists above instead of into the
	 * thread.
	 */
	private final MulticastThread mt = new MulticastThread(null, 0, (short) 64, false) {
		@Override
		public void sendBytes(byte[] bs) {
			sent.add(bs);
		}

		@Override
		public void addListener(DatagramListener listener) {
			listeners.add(listener);
		}
	};

	private static Device device(String sernr, String fw) {
		Device dev = new Device("D", "198.51.100.1", 80);
		dev.setSernr(sernr);
		dev.setVersion(fw);
		return dev;
	}

	private BodyJSON sentBody() {
		// The last sent datagram is taken, so the request just made is the one read.
		byte[] b = sent.get(sent.size() - 1);
		return (BodyJSON) new EpDatagram(b, 0, b.length).getBody();
	}

	private void receive(BodyJSON body) {
		byte[] b = EpDatagram.getDatagram(EpDatagram.CMD_JSON, (short) 2, body).getBytes();
		// Only the first listener added gets the answer, so the request call must have added it.
		listeners.get(0).receivedJSON(new EpDatagram(b, 0, b.length), null, 0);
	}

	/**
	 * Every key that getParams gives for a 3.9.2 device is set to name, so the test reads back
	 * which answer was taken from its "name" value.
	 */
	private static BodyJSON answer(BodyJSON request, String type, String name) {
		JsonObject data = new JsonObject();
		for (String key : NetworkConfiguration.getParams(device("BT0300000130", "3.9.2"))) {
			data.addProperty(key, name);
		}
		JsonObject content = new JsonObject();
		content.add("data", data);
		return BodyJSON.getAnswer(request, type, content);
	}

	@Test
	public void onlyTheAnswerWithTheRequestsInvokeIdCommandAndTypeIsTaken() {
		List<Map<String, String>> got = new ArrayList<>();
		NetworkConfiguration.requestConfiguration(mt, device("BT0300000130", "3.9.2"), Callback.of(m -> {
			got.add(m);
			return null;
		}));
		BodyJSON request = sentBody();
		JsonObject json = request.getJSON();
		assertEquals("getConfiguration", json.get("command").getAsString());
		// The serial goes out as a number: BT0300000130 becomes 300000130, without the prefix or
		// leading zero.
		assertEquals(300000130L, json.get("sernr").getAsLong());
		short id = json.get("invokeId").getAsShort();

		// Each of these three answers differs from the request in one thing: invokeId plus one, a
		// setConfiguration command, or the type "request".
		receive(answer(BodyJSON.getConfigurationRequest((short) (id + 1), 300000130, new JsonArray()), "response", "other id"));
		receive(answer(BodyJSON.setConfigurationRequest(id, 300000130, ""), "response", "other command"));
		receive(answer(request, "request", "other type"));
		receive(answer(request, "response", "right"));
		// Only the fourth answer may reach the callback.
		assertEquals(1, got.size());
		assertEquals("right", got.get(0).get("name"));
	}

	@Test
	public void theKeyIsMd5OfThePasswordAsTheDeviceFamilyKeepsIt() throws Exception {
		// Each row holds serial, firmware and the string whose MD5 is the key. Firmware 3.0.1 uses
		// the hash of user and password, while 3.0.0 uses the plain "pw".
		Object[][] families = { { "BT2010000220", "1.3.0", EncryptUtils.doEncrypt("admin", "pw") },
				{ "BT0300000130", "3.0.1", HashUtils.doHash("admin", "pw") }, { "BT0300000130", "3.0.0", "pw" },
				{ "BT0100000135", "1.0.0", HashUtils.doHash("admin", "pw") } };
		for (Object[] f : families) {
			HashMap<String, Object> settings = new HashMap<>();
			settings.put("name", "N");
			NetworkConfiguration.saveConfiguration(mt, settings, device((String) f[0], (String) f[1]), "ep", "pw".toCharArray(), Callback.of(m -> null));
			JsonObject json = sentBody().getJSON();
			assertEquals("setConfiguration", json.get("command").getAsString());
			// A bare "AES" lets the provider pick mode and padding, and the 16-byte MD5 digest
			// makes an AES-128 key.
			Cipher aes = Cipher.getInstance("AES");
			byte[] md5 = MessageDigest.getInstance("MD5").digest(((String) f[2]).getBytes(StandardCharsets.UTF_8));
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5, "AES"));
			String plain = new String(aes.doFinal(Base64Native.decode(json.get("data").getAsString())), StandardCharsets.UTF_8);
			// Parsed JSON trees are compared, so key order and spacing do not matter, and the
			// serial names the failing family.
			assertEquals(f[0].toString(), JsonParser.parseString("{\"sshString\":\"ep\",\"name\":\"N\"}"), JsonParser.parseString(plain));
		}
	}
}
