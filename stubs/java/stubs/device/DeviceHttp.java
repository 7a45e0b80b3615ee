package stubs.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for a device's web server: serves, on the device's host and HTTP port, what the
 * starter reads of a device (serial number, firmware version and name, as the device's family
 * serves them), computed from the device's settings. Other parts of the stand-in add their pages
 * with {@link #handle}. Any other path is a 404 whose {@code Server} header is the key
 * {@code server}, by default for a DDG serial the DDG's own server name (the starter probes a DDG
 * for it at {@code http://host:80/}, so give a DDG {@code http=80}), else {@code stand-in}.
 * With key {@code https} (port) it serves the same over HTTPS as well, with
 * the certificate of the keystore of key {@code keystore} (default target/device-https.p12, store
 * password "standin"), which it makes with the JDK's keytool when it is missing; a run trusts it by
 * -Djavax.net.ssl.trustStore=target/device-https.p12 -Djavax.net.ssl.trustStorePassword=standin.
 */
public class DeviceHttp {

	final DeviceSettings settings;
	final HttpServer server;
	final HttpsServer secure;

	public DeviceHttp(DeviceSettings settings) throws IOException {
		this.settings = settings;
		server = HttpServer.create(new InetSocketAddress(settings.host(), settings.getInt("http", 80)), 0);
		server.setExecutor(null);
		secure = settings.get("https") == null ? null : HttpsServer.create(new InetSocketAddress(settings.host(), settings.getInt("https", 443)), 0);
		if (secure != null) {
			secure.setHttpsConfigurator(new HttpsConfigurator(tls(settings.get("keystore", "target/device-https.p12"))));
		}
		handle("/", this::deviceInfo);
	}

	public void handle(String path, HttpHandler handler) {
		HttpHandler closing = ex -> {
			try {
				handler.handle(ex);
			} finally {
				ex.close();
			}
		};
		server.createContext(path, closing);
		if (secure != null) secure.createContext(path, closing);
	}

	public void start() {
		server.start();
		if (secure != null) secure.start();
	}

	public void stop() {
		server.stop(0);
		if (secure != null) secure.stop(0);
	}

	private static SSLContext tls(String keystore) throws IOException {
		try {
			if (!new File(keystore).exists()) {
				new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore, "-storepass",
						"standin", "-alias", "device", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=device stand-in",
						"-ext", "SAN=ip:127.0.0.1,ip:198.51.100.1,ip:198.51.100.2,dns:localhost").inheritIO().start().waitFor();
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(KeyStore.getInstance(new File(keystore), "standin".toCharArray()), "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			return tls;
		} catch (Exception e) {
			throw new IOException("no keystore " + keystore, e);
		}
	}

	private void deviceInfo(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = settings.get("name", "Device");
		String fw = settings.get("fw", "1.0.0");
		if (settings.isModule()) {
			switch (path) {
			case "/rest/config/file/device_info.json":
				send(ex, 200, "application/json", "{\"sernr\":\"" + settings.sernr() + "\"}");
				return;
			case "/rest/config/file/product_info.json":
				send(ex, 200, "application/json", "{\"version\":\"" + fw + "\"}");
				return;
			case "/rest/config/file/system.json":
				send(ex, 200, "application/json", "{\"general\":{\"name\":\"" + name + "\"}}");
				return;
			}
		} else {
			switch (path) {
			case "/tmp/sernr":
				send(ex, 200, "text/plain", settings.sernr() + "\n");
				return;
			case "/fw_version":
				send(ex, 200, "text/plain", "bxd " + fw + "\n");
				return;
			case "/name":
				send(ex, 200, "text/plain", name + "\n");
				return;
			}
		}
		// a DDG's web server names itself so; the starter's DDG page asks for it on port 80
		boolean ddg = settings.sernr().matches("BT(04\\d{6}10|1[1-9]7\\d{5}20)");
		ex.getResponseHeaders().set("Server", settings.get("server", ddg ? "w3bab/1.0 http://www.device-vendor.example/" : "stand-in"));
		send(ex, 404, "text/plain", "not found: " + path);
	}

	public static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
