/*
 * Holds the connection settings and identity of a host, filled in from text read off that host.
 * parseYabusrc reads key=number lines from a config stream into the port, virtual group address,
 * system id and polling fields. parseEnoceanStatus reads one status line into the EnOcean fields.
 * A subclass such as HostInformation supplies those streams and sets the name, firmware and serial
 * strings. The device-type queries and getSernrAsInt all read sernr, so their answers depend on it
 * having been set, and the setters let callers override ports after parsing.
 */
package de.evbelor.net;

import de.pelravan.globals.evbelor.EpDeviceType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides basic information about a host running EvbeLor
 */
public class BasicHostInformation {
	/**
	 * Scheme used whenever URLs are built; setProtocol can replace it.
	 */
	protected String protocol = "http";
	protected String product;

	protected InetAddress address;
	/**
	 * These defaults stay in force for every key the config stream does not contain.
	 */
	protected int http_port = 80;
	protected int ssh_port = 36;
	protected int bmx_tcp_port = 1735;
	protected int bmx_udp_port = 1735;

	protected boolean virtual_ga_enabled = true;
	protected int virtual_ga_start = 0x8000;
	protected int system_id = 0;

	protected String epName;
	protected String fwVersion;
	protected String sernr;

	/**
	 * -1 marks "not parsed yet"; getSernrAsInt caches the parsed number here.
	 */
	protected int sernrInt = -1;

	/**
	 * Set only by parseEnoceanStatus, and stays false while no status line has matched.
	 */
	protected boolean enoceanAvailable = false;

	protected String enoceanBaseId;

	protected String enoceanVersion;

	protected String enoceanApiVersion;

	protected int oneWireRefresh = 5;

	/**
	 * Later lines override earlier ones for the same key, and unknown keys are ignored. It always
	 * returns true, but a digit run too large for int makes parseInt throw NumberFormatException
	 * out of this method.
	 */
	protected boolean parseYabusrc(InputStream is, boolean ignoreHttpPort)
			throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;

		// matches() must cover the whole line, so key = "1740" or key=1740 is read, while a
		// trailing comment, a sign or a non-digit value makes the line be skipped.
		Pattern p = Pattern.compile("^(\\w+)\\s*=\\s*\"?(\\d+)\"?",
				Pattern.CANON_EQ);

		Matcher m;
		while ((line = br.readLine()) != null) {
			m = p.matcher(line);

			if (m.matches() && m.groupCount() >= 2) {
				String key = m.group(1);
				String value = m.group(2);

				if ("bmx_tcp_port".equals(key)) {
					bmx_tcp_port = Integer.parseInt(value);
					System.out.println("found bmx_tcp_port: " + bmx_tcp_port);
				} else if ("bmx_udp_port".equals(key)) {
					bmx_udp_port = Integer.parseInt(value);
					System.out.println("found bmx_udp_port: " + bmx_udp_port);
				} else if ("virtual_ga_enabled".equals(key)) {
					virtual_ga_enabled = (Integer.parseInt(value) == 1);
					System.out.println("found virtual_ga_enabled: "
							+ virtual_ga_enabled);
				} else if ("virtual_ga_start".equals(key)) {
					int vgs = Integer.parseInt(value);

					// Values outside 1..0xffff, such as 0 or 70000, are dropped and the previous
					// start is kept.
					if (vgs >= 1 && vgs <= 0xffff)
						virtual_ga_start = vgs;

					System.out.println("found virtual_ga_start: "
							+ virtual_ga_start);
				} else if ("ssh_port".equals(key)) {
					ssh_port = Integer.parseInt(value);
					System.out.println("found ssh_port: " + ssh_port);
				} else if ("http_port".equals(key) && !ignoreHttpPort) {
					http_port = Integer.parseInt(value);
					System.out.println("found http_port: " + http_port);
				} else if ("system_id".equals(key)) {

					system_id = Integer.parseInt(value);

				} else if ("ow_poll_interval".equals(key)) {
					oneWireRefresh = Integer.parseInt(value);
				}
			}
		}
		// This runs after the whole stream, so a disabled flag overrides any virtual_ga_start line
		// and sets the start to 0x10000, one past the largest value accepted above.
		if (!virtual_ga_enabled) {
			virtual_ga_start = 0x10000;
			System.out.println("virtual_ga_enabled is false. virtual_ga_start set to: "+ virtual_ga_start);
		}

		return true;
	}

	/**
	 * A null line, as from an empty file, leaves all EnOcean fields as they were.
	 */
	protected void parseEnoceanStatus(String enocean_status) {
		if (enocean_status == null) {
			System.out.println("enocean status file is empty");
			return;
		} else {
			System.out.println("parsing enocean_status: " + enocean_status);

			Pattern p = Pattern
					.compile(".*h/w found, base id 0x([0-9a-f]*), version ([\\d\\.]*), api version ([\\d\\.]*)");
			Matcher m = p.matcher(enocean_status);

			// The whole line must match, and the base id accepts only lowercase hex; "x: h/w
			// found, base id 0x01ab, version 2.1, api version 1.0" gives "01ab", "2.1" and "1.0".
			// A non-matching line clears only the flag, not an earlier id or versions.
			if (m.matches()) {
				enoceanAvailable = true;
				enoceanBaseId = m.group(1);
				enoceanVersion = m.group(2);
				enoceanApiVersion = m.group(3);
			} else {
				enoceanAvailable = false;
			}
		}
	}

	/**
	 * These device-type answers come from EpDeviceType applied to sernr.
	 */
	public boolean hasEnOcean() {
		return EpDeviceType.hasEnOcean(sernr);
	}

	public boolean hasGSM() {
		return EpDeviceType.hasGSM(sernr);
	}

	public boolean hasLTE() {
		return EpDeviceType.hasLTE(sernr);
	}

	public boolean isVirtualDevice() {
		return EpDeviceType.isVirtEpV3(sernr);
	}

	public boolean isFM() {
		return EpDeviceType.isEpV3FM(sernr);
	}

	public boolean getEnOceanAvailable() {
		return enoceanAvailable;
	}

	public String getEnOceanBaseId() {
		return enoceanBaseId;
	}

	public String getEnOceanVersion() {
		return enoceanVersion;
	}

	public String getEnOceanApiVersion() {
		return enoceanApiVersion;
	}

	public String getProduct() {
		return product;
	}

	public String getEpName() {
		return epName;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public String getSernr() {
		return sernr;
	}

	public int getOneWireRefresh() {
		return oneWireRefresh;
	}

	/**
	 * Drops the first two characters before parsing, so "XY123" gives 123. On failure, including a
	 * null sernr, the stack trace is printed and -1 is returned, and parsing is tried again on the
	 * next call.
	 */
	public int getSernrAsInt() {
		if (sernrInt == -1) {
			try {
				sernrInt = Integer.parseInt(sernr.substring(2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sernrInt;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public InetAddress getHost() {
		return address;
	}

	public int getHttpPort() {
		return http_port;
	}

	public void setHttpPort(int http_port) {
		this.http_port = http_port;
	}

	public int getSshPort() {
		return ssh_port;
	}

	public void setSshPort(int ssh_port) {
		this.ssh_port = ssh_port;
	}

	public int getBmxTcpPort() {
		return bmx_tcp_port;
	}

	public void setBmxTcpPort(int bmx_tcp_port) {
		this.bmx_tcp_port = bmx_tcp_port;
	}

	public int getBmxUdpPort() {
		return bmx_udp_port;
	}

	public void setBmxUdpPort(int bmx_udp_port) {
		this.bmx_udp_port = bmx_udp_port;
	}

	public int getVirtualGaStart() {
		return virtual_ga_start;
	}

	public void setVirtualGaStart(int virtual_ga_start) {
		this.virtual_ga_start = virtual_ga_start;
	}
}
