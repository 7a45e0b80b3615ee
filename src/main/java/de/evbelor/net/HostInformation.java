/*
 * Builds a BasicHostInformation by fetching small files from a host over HTTP or HTTPS. The
 * constructor fixes the protocol and, for the "cvm" product, moves every file path under /info.
 * loadPorts then resolves the address and reads the config file, serial number, firmware version,
 * name and EnOcean status in turn. getBaseURL and getURL build URLs from the resolved address, the
 * protocol and http_port. getComparableVersion turns a firmware version string into one int that
 * orders versions.
 */
package de.evbelor.net;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides information about a host running EvbeLor
 */
public class HostInformation extends BasicHostInformation {
	public static final String PATH_SERVLET_UPNP_CONFIG = "/web.upnp/config.jsp";
	public static final String PATH_SERVLET_UPNP_RADIO = "/web.upnp/config_radio.jsp";
	public static final String PATH_SERVLET_SECURITYMANAGER = "/webif/SecurityModule";
	public static final String PATH_CV_EDITOR_USER_ADMIN = "/cubevision-editor/user-administration";

	/**
	 * Paths are relative to the host and are non-final because the constructor may rewrite them
	 * before loadPorts runs.
	 */
	private String PATH_YABUSRC = "/yabusrc";
	private String PATH_SERNR = "/tmp/sernr";
	private String PATH_FW_VERSION = "/fw_version";
	private String PATH_NAME = "/name";
	private String PATH_ENOCEAN_STATUS = "/enocean_status";


	public HostInformation(String host, int port) throws IOException {
		this("http", host, port, null);
	}

	public HostInformation(String protocol, String host, int port, String product)
			throws IOException {

		// protocol must be set before loadPorts, which builds every URL from it.
		this.protocol = protocol;
		this.product = product;

		if ("cvm".equals(product)) {
			PATH_YABUSRC = "/info" + PATH_YABUSRC;
			PATH_SERNR = "/info/sernr";
			PATH_FW_VERSION = "/info/fw_version";
			PATH_NAME = "/info/name";
			PATH_ENOCEAN_STATUS = "/info/enocean_status";
		}

		loadPorts(host, port);

		// This is applied after loadPorts, which set http_port to 80 for port -1, so HTTPS without
		// an explicit port ends up on 443.
		if ("https".equals(protocol) && port == -1)
			setHttpPort(443);
	}

	/**
	 * Reads the configuration of the host
	 * 
	 * @param host
	 * @param port
	 * @return success of operation
	 * @throws IOException
	 */
	private boolean loadPorts(String host, int port) throws IOException {
		// If the lookup fails, address stays null and loading goes on.
		try {
			address = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		// A port of -1 makes java.net.URL use the scheme's default port in the requests below,
		// while http_port records 80.
		http_port = (port == -1 ? 80 : port);

		try {
			URL url = new URL(protocol, host, port, PATH_YABUSRC);

			System.out.println("reading " + url);

			// Passing true keeps the config file from overriding http_port. Only
			// FileNotFoundException triggers the /bxdrc fallback, and any other IOException
			// propagates out of the constructor.
			parseYabusrc(url.openConnection().getInputStream(), true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			try {
				URL url = new URL(protocol, host, port, "/bxdrc");

				System.out.println("reading " + url);

				parseYabusrc(url.openConnection().getInputStream(),
						true);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// If neither file is present the method returns early, so the serial, firmware,
				// name and EnOcean data are not read.
				return false;
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
		}

		// Each of the four reads below fails on its own: it logs, leaves its field unset, and the
		// rest still run. Only the first line of each file is used.
		try {
			URL url = new URL(getProtocol(), host, port, PATH_SERNR);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()))) {
				sernr = reader.readLine();
			}
		} catch (IOException e) {
			System.out.println(e.getClass() + ": " + e.getMessage());
		}

		try {
			URL url = new URL(getProtocol(), host, port, PATH_FW_VERSION);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()))) {
				fwVersion = reader.readLine();
			}
		} catch (IOException e) {
			System.out.println(e.getClass() + ": " + e.getMessage());
		}

		try {
			URL url = new URL(getProtocol(), host, port, PATH_NAME);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()))) {
				epName = reader.readLine();
			}
		} catch (IOException e) {
			System.out.println(e.getClass() + ": " + e.getMessage());
		}

		try {
			URL url = new URL(getProtocol(), host, port, PATH_ENOCEAN_STATUS);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()))) {
				parseEnoceanStatus(reader.readLine());
			}
		} catch (IOException e) {
			System.out.println(e.getClass() + ": " + e.getMessage());
		}

		return true;
	}

	/**
	 * Returns the base URL
	 * 
	 * @return base URL
	 */
	public URL getBaseURL() {
		URL url = null;

		try {
			// Uses the numeric address rather than the host name given to the constructor, and
			// returns null if the URL cannot be built.
			url = new URL(getProtocol(), address.getHostAddress(), http_port, "/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Returns the URL for specific resources on the host
	 * 
	 * @param resource
	 * @return URL
	 */
	public URL getURL(String resource) {

		// Adds a missing leading slash, so "status" becomes "/status".
		if (!resource.startsWith("/"))
			resource = "/" + resource;

		URL url = null;

		try {
			url = new URL(getProtocol(), address.getHostAddress(), http_port, resource);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return url;
	}

	public static int getComparableVersion(String fwVersion) {
		// The low byte starts at 0xff so a release outranks any pre-release of the same version:
		// "1.4.2" gives 0x010402ff and "1.4.2-pre3" gives 0x01040203. A string that does not match
		// yields 0xff.
		int comparableVersion = 0xff;

		String versionLevel = "(\\d*)";
		// The second separator is an unescaped dot, so it accepts any character.
		String pattern = ".*?" + versionLevel + "\\." + versionLevel + "."
				+ versionLevel + "(?:-pre" + versionLevel + ")?";

		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(fwVersion);

		if (m.matches()) {
			// A major number of 128 or more sets the sign bit and makes the result negative.
			comparableVersion |= Integer.parseInt(m.group(1)) << 24;
			comparableVersion |= Integer.parseInt(m.group(2)) << 16;
			comparableVersion |= Integer.parseInt(m.group(3)) << 8;

			if (m.group(4) != null && m.group(4).length() > 0)
				comparableVersion = (comparableVersion & ~0xff) | Integer.parseInt(m.group(4));

		}

		return comparableVersion;
	}
}
