package stubs.device;

import com.sun.net.httpserver.HttpExchange;

import de.pelravan.servlet.utils.auth.EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Stand-in for a device's applet pages, the jars they name and a CVM's login. The pages are served
 * at the paths the starter's rows use (EP3 /bmxJava2/s_visu.php, s_edit.php, s_config.php; EP2.1
 * /bmxJava2/visu.php, edit.php, /config/ep2config_apl.php and .html; CVM /cvm/editor.jsp,
 * /enocean-editor.jsp), each an {@code <applet>} tag naming the stand-in applet
 * (stubs.applet.StandInApplet) and its two jars, with the params page, device and sernr. The jars
 * are built at start from the stand-in's own class files and sent with their length.
 * <p>
 * CVM login: {@code /rest/auth/challenge} hands out a challenge; {@code /rest/auth/login} answers
 * {@code {"session":...}} when header BT-Auth-Login is sha256hex(sha256hex(user + ":" +
 * sha256hex(password)) + ":" + challenge) for user admin and the admin password, else
 * {@code {"error":...}}. The CVM pages need the session as cookie BT-Auth-Session="...", else 403.
 * <p>
 * Keys: {@code admin} (admin password, default admin, shared with Webif), {@code missing} (paths answered 404,
 * comma separated, e.g. a page or /bmxJava2/standin-info.jar), {@code jardelay} (ms to wait after
 * each KB of a jar, to watch the progress).
 */
public class DeviceApplets {

	private static final String[] PAGES = { "/bmxJava2/s_visu.php", "/bmxJava2/s_edit.php", "/bmxJava2/s_config.php", "/bmxJava2/visu.php",
			"/bmxJava2/edit.php", "/config/ep2config_apl.php", "/config/ep2config_apl.html", "/cvm/editor.jsp", "/enocean-editor.jsp" };
	/** jar name and the class it holds */
	private static final String[][] JARS = { { "standin-applet.jar", "stubs/applet/StandInApplet.class" },
			{ "standin-info.jar", "stubs/applet/StandInInfo.class" } };

	private final DeviceSettings settings;
	private final Set<String> challenges = ConcurrentHashMap.newKeySet();
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public DeviceApplets(DeviceSettings settings, DeviceHttp http) throws IOException {
		this.settings = settings;
		for (String page : PAGES) {
			http.handle(page, ex -> {
				if (found(ex)) page(ex, page);
			});
		}
		for (String[] jar : JARS) {
			byte[] bytes = jar(jar[1]);
			for (String dir : new String[] { "/bmxJava2/", "/cvm/" }) {
				http.handle(dir + jar[0], ex -> {
					if (found(ex)) send(ex, bytes);
				});
			}
		}
		http.handle("/rest/auth/challenge", this::challenge);
		http.handle("/rest/auth/login", this::login);
	}

	private boolean found(HttpExchange ex) throws IOException {
		if (!Arrays.asList(settings.get("missing", "").split(",")).contains(ex.getRequestURI().getPath())) {
			return true;
		}
		DeviceHttp.send(ex, 404, "text/plain", "not found");
		return false;
	}

	private void page(HttpExchange ex, String page) throws IOException {
		boolean cvm = page.endsWith(".jsp");
		if (cvm && !sessions.contains(cookie(ex.getRequestHeaders().getFirst("Cookie")))) {
			DeviceHttp.send(ex, 403, "text/plain", "not logged in");
			return;
		}
		String dir = cvm ? "/cvm/" : "";
		DeviceHttp.send(ex, 200, "text/html", "<html><body>\n<applet code=\"stubs.applet.StandInApplet.class\" archive=\"" + dir + JARS[0][0] + ","
				+ dir + JARS[1][0] + "\" width=\"600\" height=\"400\">\n<param name=\"page\" value=\"" + page + "\">\n<param name=\"device\" value=\""
				+ settings.get("name", "Device") + "\">\n<param name=\"sernr\" value=\"" + settings.sernr() + "\">\n</applet>\n</body></html>\n");
	}

	/** the session of a header Cookie: BT-Auth-Session="..." */
	private static String cookie(String header) {
		return header == null ? null : header.replaceAll(".*BT-Auth-Session=\"([^\"]*)\".*", "$1");
	}

	private void challenge(HttpExchange ex) throws IOException {
		String challenge = UUID.randomUUID().toString();
		challenges.add(challenge);
		DeviceHttp.send(ex, 200, "application/json", "{\"auth_version\":1,\"challenge\":\"" + challenge + "\"}");
	}

	private void login(HttpExchange ex) throws IOException {
		String challenge = ex.getRequestHeaders().getFirst("BT-Auth-Challenge");
		String user = ex.getRequestHeaders().getFirst("BT-Auth-User");
		String admin = settings.get("admin", "admin");
		if (challenge != null && challenges.remove(challenge) && "admin".equals(user)
				&& EncryptUtils.doEncrypt(EncryptUtils.doEncrypt(user, admin) + ":" + challenge).equals(ex.getRequestHeaders().getFirst("BT-Auth-Login"))) {
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			DeviceHttp.send(ex, 200, "application/json", "{\"session\":\"" + session + "\"}");
		} else {
			DeviceHttp.send(ex, 200, "application/json", "{\"error\":\"login failed\"}");
		}
	}

	/** A jar holding one class file of the stand-in */
	private static byte[] jar(String classFile) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes); InputStream in = DeviceApplets.class.getClassLoader().getResourceAsStream(classFile)) {
			jar.putNextEntry(new JarEntry(classFile));
			in.transferTo(jar);
		}
		return bytes.toByteArray();
	}

	/** Sends a jar with its length, in pieces of 1 KB with a pause of jardelay ms after each */
	private void send(HttpExchange ex, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/java-archive");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = 0; i < bytes.length; i += 1024) {
				out.write(bytes, i, Math.min(1024, bytes.length - i));
				out.flush();
				Thread.sleep(settings.getInt("jardelay", 0));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
