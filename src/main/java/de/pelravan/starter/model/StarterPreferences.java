/*
 * Singleton that keeps the starter's state in a java.util.prefs user node: the Settings, the
 * remembered devices and a string property map, each as one JSON string under "settings",
 * "devices" and "properties". The node belongs to BtStarter's package, or is the child named by
 * the branding's PREFERENCES_NODE property. Everything is loaded once in the private constructor
 * and save writes all three back; a read or write error is only printed, so the other parts still
 * go ahead. A token too long for one preference value is stored separately in numbered parts.
 */
package de.pelravan.starter.model;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class StarterPreferences {

	/**
	 * The part count is stored under this key and the parts under virtualEPToken0, virtualEPToken1
	 * and so on.
	 */
	private static final String VIRTUAL_EP_TOKEN = "virtualEPToken";
	private Preferences prefs;
	private ObjectMapper mapper;
	private Settings settings = null;
	private DevicePool devices = new DevicePool();
	private HashMap<String, String> properties = new HashMap<String, String>();

	private static StarterPreferences INSTANCE = new StarterPreferences();

	private StarterPreferences() {
		super();
		prefs = Preferences.userNodeForPackage(BtStarter.class);
		String custom = Branding.PROPERTIES.get("PREFERENCES_NODE");
		if (custom != null) {
			prefs = prefs.node(custom);
		}
		mapper = new ObjectMapper();

		String value = prefs.get("settings", null);
		if (value != null) {
			try {
				settings = mapper.readValue(value, Settings.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Missing or unreadable settings fall back to the defaults.
		if (settings == null) {
			settings = new Settings();
		}

		value = prefs.get("devices", null);
		if (value != null) {
			try {
				Device[] devs = mapper.readValue(value, Device[].class);
				for (int i = 0; i < devs.length; i++) {
					// Loading passes save false so nothing is written back; a duplicate serial in
					// the stored list keeps only the later device.
					devices.addDevice(devs[i], false);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		value = prefs.get("properties", null);
		if (value != null) {
			synchronized (properties) {
				try {
					Map map = mapper.readValue(value, Map.class);
					properties.putAll(map);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void save() {
		try {
			prefs.put("settings", mapper.writeValueAsString(settings));
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			prefs.put("devices", mapper.writeValueAsString(devices
					.getDevices()));
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			synchronized (properties) {
				prefs.put("properties", mapper.writeValueAsString(properties));
			}
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every key that starts with filter, so an empty filter removes them all; the loop
	 * walks a copy of the key set so removal cannot disturb it, and nothing is saved here.
	 */
	public void cleanProperties(String filter) {
		synchronized (properties) {
			for (String key : new ArrayList<String>(properties.keySet())) {
				if (key.startsWith(filter)) {
					properties.remove(key);
				}
			}
		}
	}

	public String getProperty(String key) {
		synchronized (properties) {
			return properties.get(key);
		}
	}

	/**
	 * Each put writes the whole state, settings and devices included, back to the node.
	 */
	public void putProperty(String key, String value) {
		synchronized (properties) {
			properties.put(key, value);
		}
		save();
	}

	public Settings getSettings() {
		return settings;
	}

	public DevicePool getRememberedDevicePool() {
		return devices;
	}

	/**
	 * 8192 is Preferences.MAX_VALUE_LENGTH, the longest value put accepts; the part count rounds
	 * up, e.g. 20000 characters give 2 full parts plus a remainder of 3616, so 3 parts.
	 */
	public void putToken(String token) {
		final int len = token.length();
		final int maxLen = 8192;
		int num = len / maxLen;
		if (len % maxLen > 0) {
			num++;
		}
		// An empty token gives 0 parts and lands here, stored as one empty part that getToken then
		// returns as "".
		if (num < 2) {
			prefs.putInt(VIRTUAL_EP_TOKEN, 1);
			prefs.put(VIRTUAL_EP_TOKEN + 0, token);
			save();
			return;
		}
		prefs.putInt(VIRTUAL_EP_TOKEN, num);
		int l = 0;

		for (int i = 0; i < num; i++) {
			int start = i * maxLen;
			String t = null;
			if (i + 1 == num) {
				t = token.substring(start);
			} else {
				t = token.substring(start, start + maxLen);
			}
			l += t.length();
			prefs.put(VIRTUAL_EP_TOKEN + Integer.toString(i), t);
		}
		// Compares the summed part lengths with the token length as a check on the split.
		if (l != len) {
			System.err.println("You did it wrong -SPLIT " + l
					+ " should be " + len);
		}
	}

	/**
	 * Reads only the first count parts, so parts left over from a longer earlier token are
	 * ignored; a count of 0, including one never stored, gives null.
	 */
	public String getToken() {
		int count = prefs.getInt(VIRTUAL_EP_TOKEN, 0);
		if (count == 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(prefs.get(VIRTUAL_EP_TOKEN + Integer.toString(i), ""));
		}
		return builder.toString();
	}

	public static StarterPreferences getInstance() {
		return INSTANCE;
	}
}
