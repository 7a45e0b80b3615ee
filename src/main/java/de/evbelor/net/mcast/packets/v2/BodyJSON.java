package de.evbelor.net.mcast.packets.v2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The body of a JSON datagram (hCommand 8): the UTF-8 text of one JSON object with the members
 * "command" (getConfiguration, setConfiguration), "invokeId" (a number the answer repeats),
 * "type" (request, response or message) and "packetNo" (a random number against duplicates;
 * without it a packet counts as numberless). A request also has "sernr" (the ten digits of the
 * addressed device's serial number) and "keys" (getConfiguration: the keys asked for) or "data"
 * (setConfiguration: Base64 of the encrypted settings). A response has "data" (key to value as
 * string), a message "msg_no" and "msg".
 */
public class BodyJSON extends Body {

	private static final Random random = new Random();

	private final JsonObject json;

	private BodyJSON(JsonObject json) {
		super(json.toString().getBytes(StandardCharsets.UTF_8));
		this.json = json;
	}

	/**
	 * Throws if the bytes are not the text of a JSON object.
	 */
	BodyJSON(byte[] bytes) {
		super(bytes);
		json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public static BodyJSON getConfigurationRequest(short invokeId, int sernr, JsonArray keys) {
		JsonObject json = request("getConfiguration", invokeId, sernr);
		json.add("keys", keys);
		return new BodyJSON(json);
	}

	public static BodyJSON setConfigurationRequest(short invokeId, int sernr, String base64) {
		JsonObject json = request("setConfiguration", invokeId, sernr);
		json.addProperty("data", base64);
		return new BodyJSON(json);
	}

	/**
	 * The answer to a request: its command and invokeId, this type (response or message), a
	 * packetNo of its own and the members of content (data, or msg_no and msg).
	 */
	public static BodyJSON getAnswer(BodyJSON request, String type, JsonObject content) {
		JsonObject json = packet(request.json.get("command").getAsString(), request.json.get("invokeId").getAsShort(), type);
		content.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
		return new BodyJSON(json);
	}

	private static JsonObject request(String command, short invokeId, int sernr) {
		JsonObject json = packet(command, invokeId, "request");
		json.addProperty("sernr", Integer.toUnsignedLong(sernr));
		return json;
	}

	private static JsonObject packet(String command, short invokeId, String type) {
		JsonObject json = new JsonObject();
		json.addProperty("packetNo", random.nextInt(Integer.MAX_VALUE));
		json.addProperty("command", command);
		json.addProperty("invokeId", invokeId);
		json.addProperty("type", type);
		return json;
	}

	public int getUniquePacketNo() {
		JsonElement no = json.get("packetNo");
		return no == null ? -1 : no.getAsInt();
	}

	public boolean checkCommand(String command) {
		return is("command", command);
	}

	public boolean checkInvokeId(short invokeId) {
		return is("invokeId", Short.toString(invokeId));
	}

	public boolean checkType(String type) {
		return is("type", type);
	}

	private boolean is(String member, String value) {
		JsonElement e = json.get(member);
		return e != null && e.isJsonPrimitive() && value.equals(e.getAsString());
	}

	public JsonObject getJSON() {
		return json;
	}
}
