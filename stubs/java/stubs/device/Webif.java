package stubs.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import de.pelravan.globals.Version;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a device's web interface backend (webif): the SecurityModule, which logs the admin
 * in and lists the users, the system status page and the ping service. Firmware below 3.9.9
 * serves it over HTTP at /webif/..., 3.9.9 and later only over HTTPS (DeviceHttp, key
 * {@code https}) at /backends/bab-starter/webif/...; the other place answers 404.
 * <p>
 * A login is a POST of {@code type=config&username=admin&password=P}, P the Base64 of the
 * password with each char i XOR-ed with i*14. It is accepted when P equals that encoding of the
 * admin password the device was started with; the answer carries a new login id, for firmware
 * 3.9.9 and later as cookie {@code __Secure-configLoginId=<id>.<time>}, before that in the body
 * {@code <login loginId="id"><user username="admin" name="..."/></login>}. Anything else gets 403
 * with an {@code <error>}. A GET with {@code action=getUserList} lists the users.
 * <p>
 * {@code system_status.jsp} and {@code service.jsp} want a login id it gave out, as the firmware
 * takes it: below 3.9.4 as parameter {@code configLoginId}, below 3.9.9 as header
 * {@code X-BT-ConfigLoginId}, later as the cookie; else 403. The status page has the rows
 * {@code <tr><td class="column_key">K</td><td>V</td></tr>} DHCP, Gateway, DNS server and NTP
 * server (three values joined by "; ", null for unset), BMX TCP port and SSH. The service
 * {@code ?target=H} answers as ping on the device would, computed from {@code reachable}: a host
 * there answers both pings, another IP address none, another name does not resolve, after
 * {@code pingtime} ms (default 0). It pings nothing.
 * <p>
 * Keys: {@code admin} (admin password, default admin), {@code users} (the
 * user list as {@code name:title,...}, default admin:Administrator), {@code fw},
 * {@code use_dhcpc} (yes/no, default no), {@code default_gw}, {@code dns_server1} to
 * {@code dns_server3}, {@code ntp_server1} to {@code ntp_server3}, {@code bmx} (default 1735),
 * {@code ssh} (default 36), {@code reachable} (hosts answering pings, comma separated),
 * {@code pingtime}.
 */
public class Webif {

	private static final String PREFIX = "/backends/bab-starter";
	private final DeviceSettings settings;
	private final Set<String> loginIds = ConcurrentHashMap.newKeySet();

	public Webif(DeviceSettings settings, DeviceHttp http) {
		this.settings = settings;
		for (String prefix : new String[] { "", PREFIX }) {
			http.handle(prefix + "/webif/SecurityModule", ex -> {
				if (served(ex)) securityModule(ex);
			});
			http.handle(prefix + "/webif/system_status.jsp", ex -> {
				if (served(ex) && loggedIn(ex)) systemStatus(ex);
			});
			http.handle(prefix + "/webif/service.jsp", ex -> {
				if (served(ex) && loggedIn(ex)) service(ex);
			});
		}
	}

	private boolean secure() {
		return Version.isNewerOrEqual(settings.get("fw", "1.0.0"), "3.9.9");
	}

	/** the path and scheme of the firmware; 404 for the other */
	private boolean served(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().startsWith(PREFIX) == secure() && ex instanceof HttpsExchange == secure()) {
			return true;
		}
		DeviceHttp.send(ex, 404, "text/plain", "not found");
		return false;
	}

	private boolean loggedIn(HttpExchange ex) throws IOException {
		String id;
		if (Version.isOlderThan(settings.get("fw", "1.0.0"), "3.9.4")) {
			id = form(ex.getRequestURI().getRawQuery()).get("configLoginId");
		} else if (!secure()) {
			id = ex.getRequestHeaders().getFirst("X-BT-ConfigLoginId");
		} else {
			id = null;
			for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
				for (String cookie : header.split(";")) {
					HttpCookie c = HttpCookie.parse(cookie.trim()).get(0);
					if (c.getName().equals("__Secure-configLoginId")) {
						id = URLDecoder.decode(c.getValue().split("\\.")[0], StandardCharsets.UTF_8);
					}
				}
			}
		}
		if (id != null && loginIds.contains(id)) {
			return true;
		}
		DeviceHttp.send(ex, 403, "text/plain", "not logged in");
		return false;
	}

	private void securityModule(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex.getRequestURI().getRawQuery());
		if ("getUserList".equals(form.get("action"))) {
			StringBuilder xml = new StringBuilder("<users>");
			for (String user : settings.get("users", "admin:Administrator").split(",")) {
				String[] u = user.split(":", 2);
				xml.append("<user title=\"").append(u.length > 1 ? u[1] : u[0]).append("\">").append(u[0]).append("</user>");
			}
			DeviceHttp.send(ex, 200, "text/xml", xml.append("</users>").toString());
			return;
		}
		form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String admin = settings.get("admin", "admin");
		if (!"POST".equals(ex.getRequestMethod()) || !"admin".equals(form.get("username"))
				|| !encode(admin).equals(form.get("password"))) {
			DeviceHttp.send(ex, 403, "text/xml", "<login><error>login refused</error></login>");
			return;
		}
		String id = UUID.randomUUID().toString();
		loginIds.add(id);
		if (secure()) {
			ex.getResponseHeaders().add("Set-Cookie", "__Secure-configLoginId=" + URLEncoder.encode(id, StandardCharsets.UTF_8) + "."
					+ System.currentTimeMillis() + "; Secure");
			DeviceHttp.send(ex, 200, "text/plain", "");
		} else {
			DeviceHttp.send(ex, 200, "text/xml", "<login loginId=\"" + id + "\"><user username=\"admin\" name=\"Administrator\"/></login>");
		}
	}

	private void systemStatus(HttpExchange ex) throws IOException {
		String[][] rows = { { "DHCP", settings.get("use_dhcpc", "no") }, { "Gateway", settings.get("default_gw", "") },
				{ "DNS server", three("dns_server") }, { "NTP server", three("ntp_server") },
				{ "BMX TCP port", "" + settings.getInt("bmx", 1735) }, { "SSH", "" + settings.getInt("ssh", 36) } };
		StringBuilder html = new StringBuilder("<html><body><table>\n");
		for (String[] row : rows) {
			html.append("<tr><td class=\"column_key\">").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>\n");
		}
		DeviceHttp.send(ex, 200, "text/html", html.append("</table></body></html>").toString());
	}

	private String three(String key) {
		return settings.get(key + 1, "null") + "; " + settings.get(key + 2, "null") + "; " + settings.get(key + 3, "null");
	}

	private void service(HttpExchange ex) throws IOException {
		String host = form(ex.getRequestURI().getRawQuery()).getOrDefault("target", "");
		String out;
		try {
			Thread.sleep(settings.getInt("pingtime", 0));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (!host.isEmpty() && Arrays.asList(settings.get("reachable", "").split(",")).contains(host)) {
			out = "PING " + host + " (" + host + "): 56 data bytes\n64 bytes from " + host + ": seq=0 ttl=57 time=11.2 ms\n64 bytes from "
					+ host + ": seq=1 ttl=57 time=12.0 ms\n\n--- " + host + " ping statistics ---\n"
					+ "2 packets transmitted, 2 received, 0% packet loss\nrtt min/avg/max/mdev = 11.2/11.6/12.0/0.4 ms\n";
		} else if (host.matches("[\\d.]+")) {
			out = "PING " + host + " (" + host + "): 56 data bytes\n\n--- " + host + " ping statistics ---\n"
					+ "2 packets transmitted, 0 received, 100% packet loss\n";
		} else {
			out = "ping: unknown host " + host + "\n";
		}
		DeviceHttp.send(ex, 200, "text/html", "<html><body><pre>" + out + "</pre></body></html>");
	}

	/** The password encoding of the login form, computed forward from the plain password */
	static String encode(String password) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < password.length(); i++) {
			s.append((char) (password.charAt(i) ^ (i * 14)));
		}
		return Base64.getEncoder().encodeToString(s.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String p : s.split("&")) {
				String[] kv = p.split("=", 2);
				m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return m;
	}
}
