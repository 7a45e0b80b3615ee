package stubs.device;

import com.sun.net.httpserver.HttpExchange;

import de.pelravan.globals.Version;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a device's web interface backend (webif), at /webif/... and, as firmware 3.9.9 and
 * later has it, /backends/bab-starter/webif/...: the SecurityModule, which logs the admin in and
 * lists the users.
 * <p>
 * A login is a POST of {@code type=config&username=admin&password=P}, P the Base64 of the
 * password with each char i XOR-ed with i*14. It is accepted when P equals that encoding of the
 * admin password the device was started with; the answer carries a new login id, for firmware
 * 3.9.9 and later as cookie {@code __Secure-configLoginId=<id>.<time>}, before that in the body
 * {@code <login loginId="id"><user username="admin" name="..."/></login>}. Anything else gets 403
 * with an {@code <error>}. A GET with {@code action=getUserList} lists the users.
 * <p>
 * Keys: {@code admin} (admin password; without it every login is refused), {@code users} (the
 * user list as {@code name:title,...}, default admin:Administrator), {@code fw}.
 */
public class Webif {

	private final DeviceSettings settings;

	public Webif(DeviceSettings settings, DeviceHttp http) {
		this.settings = settings;
		for (String prefix : new String[] { "", "/backends/bab-starter" }) {
			http.handle(prefix + "/webif/SecurityModule", this::securityModule);
		}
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
		String admin = settings.get("admin");
		if (!"POST".equals(ex.getRequestMethod()) || admin == null || !"admin".equals(form.get("username"))
				|| !encode(admin).equals(form.get("password"))) {
			DeviceHttp.send(ex, 403, "text/xml", "<login><error>login refused</error></login>");
			return;
		}
		String id = UUID.randomUUID().toString();
		if (Version.isNewerOrEqual(settings.get("fw", "1.0.0"), "3.9.9")) {
			ex.getResponseHeaders().add("Set-Cookie", "__Secure-configLoginId=" + URLEncoder.encode(id, StandardCharsets.UTF_8) + "."
					+ System.currentTimeMillis() + "; Secure");
			DeviceHttp.send(ex, 200, "text/plain", "");
		} else {
			DeviceHttp.send(ex, 200, "text/xml", "<login loginId=\"" + id + "\"><user username=\"admin\" name=\"Administrator\"/></login>");
		}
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
