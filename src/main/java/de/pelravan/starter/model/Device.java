/*
 * Observable model of one device, identified by its serial number and written to and read from
 * JSON by Jackson, while fields marked @JsonIgnore such as availability, login counters and
 * temporary plain passwords exist only for the session. isType tells device families apart by
 * matching the serial against the TYPE_ patterns. Only setAvailability notifies observers; the
 * other setters just store. The admin password is kept as hex ciphertext made by encrypt and
 * turned back into characters by decrypt, both built on getCipher.
 */
package de.pelravan.starter.model;

import de.pelravan.globals.HexUtils;
import de.pelravan.globals.Version;
import de.pelravan.globals.evbelor.EpDeviceType;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Observable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Device extends Observable {

	/**
	 * UNKNOWN until a reachability check reports YES or NO.
	 */
	public enum Availability {
		UNKNOWN, YES, NO;
	}

	/**
	 * DevicePool uses sernr as the identity key when replacing and looking up devices.
	 */
	private String sernr, name, host, netmask;
	private int port;
	/**
	 * -1 marks the port as unset; getHttpsPort then substitutes 443.
	 */
	private int httpsPort = -1;
	private String version;
	private boolean autostartEnabled = false;
	/**
	 * Autostart credentials start as empty strings rather than null.
	 */
	private String autostartUser = "", autostartPass = "";
	private String adminPass;
	private String epString;
	@JsonIgnore
	private char[] tmpAdminPass = null;
	@JsonIgnore
	private char[] tmpEpString = null;
	@JsonIgnore
	private int failedLoginAttempts = 0;
	@JsonIgnore
	private long lastUpdate = System.currentTimeMillis();
	@JsonIgnore
	private Availability reachable = Availability.UNKNOWN;
	@JsonIgnore
	private boolean isMcastReachable = false;
	@JsonIgnore
	private boolean virtualDevice;

	/**
	 * Each TYPE_ pattern must match the whole serial, e.g. "BT0301234511" matches TYPE_EVBELOR_V2
	 * as BT0, group 30, five digits, then 11; TYPE_EVBELOR_V1 is instead a firmware version that
	 * isType compares.
	 */
	public static final String TYPE_IPC_V2_KNXTP = "BT090\\d{5}11";
	public static final String TYPE_IPC_V3_KNXTP = "BT090\\d{5}30";
	public static final String TYPE_IIPC_V3_KNXTP = "BT091\\d{5}30";
	public static final String TYPE_EVBELOR_V1 = "0.3.17";
	public static final String TYPE_EVBELOR_V2 = "BT0(12|10|30|50|20|11|51|21|70)\\d{5}11";
	public static final String TYPE_EVBELOR_V3 = "BT0(10|30|50|20|11|51|21|70)\\d{5}3[05]";
	public static final String TYPE_APP_MODULE = "BT1(0|1|2|3|9)4\\d{5}(1|2)0";
	public static final String TYPE_APP_MODULE_EO = "BT134\\d{5}(1|2)0";
	public static final String TYPE_DL2_MODULE = "BT2(0|1|2|3|9)1\\d{5}20";
	public static final String TYPE_CUBEVISION_MODULE = "BT1(0|1|2|3|9)3\\d{5}(1|2)0";
	public static final String TYPE_CUBEVISION_MODULE_EO = "BT133\\d{5}(1|2)0";
	public static final String TYPE_AUDIO_MODULE = "BT102\\d{5}(1|2)0";
	/**
	 * Matches both BT106 and BT136 serials, so every EnOcean link module is also a link module.
	 */
	public static final String TYPE_LINK_MODULE = "BT1(0|3)6\\d{5}20";
	public static final String TYPE_LINK_MODULE_EO = "BT136\\d{5}20";

	/**
	 * Leaves every field at its default; with no other no-argument constructor, Jackson uses this
	 * one when reading devices from JSON.
	 */
	private Device() {
		super();
	}

	public Device(String host, int port) {
		this();
		this.host = host;
		this.port = port;
	}

	public Device(String name, String host, int port) {
		this(host, port);
		this.name = name;
	}

	/**
	 * The serial must hold at least two characters and only digits after them; e.g. "BT2211234520"
	 * parses to 2211234520, above Integer.MAX_VALUE, and the cast turns it into -2083732776.
	 */
	@JsonIgnore
	public int getSernrAsInt() {
		// the ten digits as an unsigned 32-bit number, as datagrams carry them
		return (int) Long.parseLong(sernr.substring(2));
	}

	@JsonIgnore
	public long getLastUpdate() {
		return lastUpdate;
	}

	@JsonIgnore
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@JsonIgnore
	public boolean isReachable() {
		return reachable == Availability.YES;
	}

	@JsonIgnore
	public Availability getAvailability() {
		return reachable;
	}

	/**
	 * Observers are told only on an actual change, so repeated reports of the same state trigger
	 * no callbacks.
	 */
	@JsonIgnore
	public void setAvailability(Availability reachable) {
		if (this.reachable != reachable) {
			this.reachable = reachable;
			setChanged();
			notifyObservers();
		}
	}

	@JsonIgnore
	public boolean isMcastReachable() {
		return isMcastReachable;
	}

	@JsonIgnore
	public void setMcastReachable(boolean isMcastReachable) {
		this.isMcastReachable = isMcastReachable;
	}

	/**
	 * For TYPE_EVBELOR_V1 any firmware up to 0.3.17 counts as a match; otherwise the serial must
	 * match the pattern in full. Asking for TYPE_EVBELOR_V3 with a serial ending in 5 marks the
	 * device virtual first, whether or not the pattern then matches, and the serial must not be
	 * null.
	 */
	@JsonIgnore
	public boolean isType(String type) {
		if (type.equals(Device.TYPE_EVBELOR_V1)
				&& Version.isOlderOrEqual(getVersion(), Device.TYPE_EVBELOR_V1)) {
			return true;
		}
		if (TYPE_EVBELOR_V3.equals(type) && sernr.endsWith("5")) {
			System.out
					.println("############## Should be virt ep - " + sernr);
			setVirtualDevice(true);
		}
		return sernr.matches(type);
	}

	/* Getter/Setter */
	public String getSernr() {
		return sernr;
	}

	public void setSernr(String sernr) {
		this.sernr = sernr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Alias of port kept out of JSON, so only "port" is serialized.
	 */
	@JsonIgnore
	public int getHttpPort() {
		return port;
	}

	@JsonIgnore
	public void setHttpPort(int port) {
		this.port = port;
	}

	/** 443, the scheme's default port, unless set */
	public int getHttpsPort() {
		return httpsPort == -1 ? 443 : httpsPort;
	}

	public void setHttpsPort(int httpsPort) {
		this.httpsPort = httpsPort;
	}

	@JsonIgnore
	public boolean isTypeEpV31() {
		return EpDeviceType.isEpV31(sernr);
	}

	@JsonIgnore
	public boolean isTypeEpV3FM() {
		return EpDeviceType.isEpV3FM(sernr);
	}

	/**
	 * The modules (serials BT1xx/BT2xx and the CVMX BT001..BT004), whose configuration keys and
	 * admin hash differ from the evbeLor devices
	 */
	@JsonIgnore
	public boolean isTypeModule() {
		// "BT1361234520" matches the first alternative and "BT0031234540" the second; a null
		// serial gives false instead of throwing.
		return sernr != null && sernr.matches("BT[12]\\d{9}|BT00[1-4]\\d{5}[24]0");
	}

	@JsonIgnore
	public int getFailedLoginAttempts() {
		return failedLoginAttempts;
	}

	/**
	 * Counted in memory only and reset to 0 on each start, since the field is not serialized.
	 */
	public void increaseFailedLoginAttempts() {
		failedLoginAttempts++;
	}

	public void resetFailedLoginAttempts() {
		failedLoginAttempts = 0;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAdminPass() {
		return adminPass;
	}

	public void setAdminPass(String adminPass) {
		this.adminPass = adminPass;
	}

	public String getEpString() {
		return epString;
	}

	public void setEpString(String epString) {
		this.epString = epString;
	}

	public boolean isAutostartEnabled() {
		return autostartEnabled;
	}

	public void setAutostartEnabled(boolean autostartEnabled) {
		this.autostartEnabled = autostartEnabled;
	}

	public String getAutostartUser() {
		return autostartUser;
	}

	public void setAutostartUser(String autostartUser) {
		this.autostartUser = autostartUser;
	}

	public String getAutostartPass() {
		return autostartPass;
	}

	public void setAutostartPass(String autostartPass) {
		this.autostartPass = autostartPass;
	}

	@JsonIgnore
	public char[] getTmpAdminPass() {
		return tmpAdminPass;
	}

	/** Keeps a copy, so the caller may clear its array */
	@JsonIgnore
	public void setTmpAdminPass(char[] tmpAdminPass) {
		this.tmpAdminPass = tmpAdminPass == null ? null : tmpAdminPass.clone();
	}

	/** Keeps a copy, so the caller may clear its array */
	@JsonIgnore
	public void setTmpEpString(char[] tmpEpString) {
		this.tmpEpString = tmpEpString == null ? null : tmpEpString.clone();
	}


	@JsonIgnore
	public char[] getTmpEpString() {
		return tmpEpString;
	}

	@JsonIgnore
	private final Cipher getCipher(int mode) throws GeneralSecurityException {
		final byte[] keyBytes = "5yJWA6_EFG\"-\\jyx".getBytes();
		final byte[] ivBytes = "ajn.xJw-h324567#".getBytes();
		final SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		final IvParameterSpec iv = new IvParameterSpec(ivBytes);
		Cipher deskey = Cipher.getInstance("AES/CBC/PKCS5Padding");
		deskey.init(mode, key, iv);
		return deskey;
	}

	@JsonIgnore
	public final String encrypt(char[] data) {
		if (data == null) {
			return null;
		}

		try {
			final byte[] byteStr = new String(data).getBytes(Charset.forName("UTF-8"));
			return HexUtils.bytesToHex(getCipher(Cipher.ENCRYPT_MODE)
					.doFinal(byteStr));

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@JsonIgnore
	public final char[] decrypt(String data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] byteStr = HexUtils.hexToBytes(data);
			byteStr = getCipher(Cipher.DECRYPT_MODE).doFinal(byteStr);
			return new String(byteStr, Charset.forName("UTF-8")).toCharArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Set as a side effect of isType; DevicePool.addDevice refuses virtual devices.
	 */
	public boolean isVirtualDevice() {
		return virtualDevice;
	}

	public void setVirtualDevice(boolean virtualDevice) {
		this.virtualDevice = virtualDevice;
	}
}
