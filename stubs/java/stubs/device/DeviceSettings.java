package stubs.device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a device's own configuration: the key=value pairs one device was given on the
 * stand-in's command line. Every part of the stand-in reads the keys it needs from here; the
 * network configuration written over multicast changes them while it runs.
 */
public class DeviceSettings {

	private final Map<String, String> values = new LinkedHashMap<>();

	public DeviceSettings(Map<String, String> values) {
		this.values.putAll(values);
	}

	public synchronized String get(String key, String def) {
		String v = values.get(key);
		return v == null ? def : v;
	}

	public synchronized String get(String key) {
		return values.get(key);
	}

	public int getInt(String key, int def) {
		String v = get(key);
		return v == null ? def : Integer.parseInt(v);
	}

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	public String sernr() {
		return get("sernr");
	}

	public String host() {
		return get("host", "127.0.0.1");
	}

	/** A module (its info is read from the /rest/config/file/*.json files) */
	public boolean isModule() {
		return sernr().matches("BT[12]\\d{9}");
	}

	@Override
	public synchronized String toString() {
		return values.toString();
	}
}
