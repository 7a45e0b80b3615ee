package stubs.device;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.evbelor.net.mcast.packets.v2.BodyJSON;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.pelravan.globals.Base64Native;
import de.pelravan.globals.HashUtils;
import de.pelravan.globals.Version;
import de.pelravan.servlet.utils.auth.EncryptUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a device's network configuration over multicast JSON, as the starter's
 * NetworkConfiguration reads and writes it. To requests for its own serial number it answers:
 * getConfiguration with every key asked for, from its current settings; setConfiguration by
 * decrypting the settings (AES, key MD5 of the admin password as its firmware keeps it: a module
 * (BT1..., BT2..., CVMX) EncryptUtils.doEncrypt("admin", pw), an EP from 3.0.1, a V3.1 EP or an
 * IPC HashUtils.doHash, an older EP the password itself), applying them and answering msg_no 0;
 * 2 when it cannot decrypt them (wrong admin password), 1 for a wrong eP string.
 * <p>
 * The values of an EP's keys (name, use_dhcpc, ...) and of a module's (config/general/name,
 * config/network/...) are the settings named as the EP's keys (the webif shows them too), but the
 * address is {@code host} and the netmask {@code netmask}. A new address is what the beacon
 * announces from then on; the device's servers stay bound where they were, as the network
 * namespace has no other addresses for them. Keys: {@code admin} (admin password, default
 * admin), {@code ep} (eP
 * string; unset: any), {@code name}, {@code use_dhcpc} (yes/no, default no; a module's
 * dhcpEnabled is true for yes), {@code netmask} (as the beacon's, default 255.0.0.0),
 * {@code default_gw}, {@code dns_server1}, {@code dns_server2}, {@code dns_server3} (default
 * empty).
 */
public class DeviceNetwork {

	private static final List<String> EP = List.of("name", "use_dhcpc", "ether_ip", "ether_nm", "default_gw", "dns_server1",
			"dns_server2", "dns_server3");
	private static final List<String> MODULE = List.of("config/general/name", "config/network/dhcpEnabled",
			"config/network/ipAddress", "config/network/netmask", "config/network/gateway", "config/network/dns[0]",
			"config/network/dns[1]", "config/network/dns[2]");

	// as the other parts of the stand-in have them
	private static final String[] DEFAULTS = { "Device", "no", "127.0.0.1", "255.0.0.0", "", "", "", "" };

	private final DeviceSettings settings;
	private final DeviceMulticast multicast;
	// each request comes in once per interface and socket: it is answered once
	private final LinkedList<Integer> seen = new LinkedList<>();

	public DeviceNetwork(DeviceSettings settings, DeviceMulticast multicast) {
		this.settings = settings;
		this.multicast = multicast;
		multicast.handle(this::received);
	}

	private void received(EpDatagram datagram) {
		if (!(datagram.getBody() instanceof BodyJSON)) {
			return;
		}
		BodyJSON body = (BodyJSON) datagram.getBody();
		JsonObject json = body.getJSON();
		JsonElement sernr = json.get("sernr");
		if (!body.checkType("request") || sernr == null || sernr.getAsLong() != Long.parseLong(settings.sernr().substring(2))
				|| !firstTime(body.getUniquePacketNo())) {
			return;
		}
		JsonObject answer = new JsonObject();
		if (body.checkCommand("getConfiguration")) {
			JsonObject data = new JsonObject();
			json.getAsJsonArray("keys").forEach(k -> data.addProperty(k.getAsString(), get(k.getAsString())));
			answer.add("data", data);
			send(BodyJSON.getAnswer(body, "response", answer));
		} else if (body.checkCommand("setConfiguration")) {
			int no = set(json.get("data").getAsString());
			answer.addProperty("msg_no", no);
			answer.addProperty("msg", new String[] { "saved", "wrong eP string", "cannot decrypt: wrong admin password" }[no]);
			send(BodyJSON.getAnswer(body, "message", answer));
		}
	}

	private synchronized boolean firstTime(int packetNo) {
		if (seen.contains(packetNo)) {
			return false;
		}
		seen.add(packetNo);
		if (seen.size() > 16) {
			seen.remove();
		}
		return true;
	}

	private static int index(String key) {
		return Math.max(EP.indexOf(key), MODULE.indexOf(key));
	}

	/** The setting that holds the value of key: the EP's key itself, but host and netmask */
	private static String setting(int i) {
		return i == 2 ? "host" : i == 3 ? "netmask" : EP.get(i);
	}

	private String get(String key) {
		int i = index(key);
		String v = i < 0 ? "" : settings.get(setting(i), DEFAULTS[i]);
		return i == 1 && MODULE.contains(key) ? "" + v.equals("yes") : v;
	}

	/** Decrypts and applies the settings; the msg_no of the answer */
	private int set(String data) {
		JsonObject values;
		try {
			Cipher aes = Cipher.getInstance("AES");
			aes.init(Cipher.DECRYPT_MODE, key());
			values = JsonParser.parseString(new String(aes.doFinal(Base64Native.decode(data)), StandardCharsets.ISO_8859_1)).getAsJsonObject();
		} catch (Exception e) {
			return 2;
		}
		String ep = settings.get("ep");
		if (ep != null && !(values.has("sshString") && ep.equals(values.get("sshString").getAsString()))) {
			return 1;
		}
		for (String key : values.keySet()) {
			int i = index(key);
			String v = values.get(key).getAsString();
			if (i >= 0) {
				settings.put(setting(i), i == 1 ? v.matches("yes|true") ? "yes" : "no" : v);
			}
		}
		return 0;
	}

	private SecretKeySpec key() throws Exception {
		String pw = settings.get("admin", "admin");
		String s = settings.sernr();
		boolean hashes = s.matches("BT0(10|14|30|54)\\d{5}3[15]") || s.matches("BT0\\d{7}3[05]")
				&& Version.isNewerOrEqual(settings.get("fw", "1.0.0"), s.startsWith("BT090") ? "1.6.0" : s.startsWith("BT091") ? "1.0.0" : "3.0.1");
		String kept = s.matches("BT[12]\\d{9}|BT00[1-4]\\d{5}[24]0") ? EncryptUtils.doEncrypt("admin", pw) : hashes ? HashUtils.doHash("admin", pw) : pw;
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(kept.getBytes(StandardCharsets.UTF_8)), "AES");
	}

	private void send(BodyJSON body) {
		try {
			multicast.send(EpDatagram.getDatagram(EpDatagram.CMD_JSON, (short) multicast.type(), body).getBytes());
		} catch (IOException e) {
			System.err.println("device stand-in " + settings.sernr() + ": " + e);
		}
	}
}
