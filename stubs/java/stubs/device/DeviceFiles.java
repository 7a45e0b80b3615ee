package stubs.device;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in for the plain files a device serves about itself besides serial, firmware and name:
 * its port configuration (/yabusrc, or /bxdrc with {@code rc=bxdrc}) computed from the device's
 * settings, and its licence file /licence/licence.xml. The licence file lists the products of
 * {@code licences} (comma separated, default rap) but carries data made up at start, so it fits
 * no caller and every licence reads as not active.
 * <p>
 * Keys: {@code rc} (yabusrc or bxdrc), {@code bmx} (BMX TCP and UDP port, default 1735),
 * {@code ssh} (SSH port, default 36), {@code http}, {@code licences}.
 */
public class DeviceFiles {

	private final DeviceSettings settings;
	private final String licenceData = UUID.randomUUID().toString();

	public DeviceFiles(DeviceSettings settings, DeviceHttp http) {
		this.settings = settings;
		http.handle("/" + settings.get("rc", "yabusrc"), this::rc);
		http.handle("/licence/licence.xml", this::licence);
	}

	private void rc(HttpExchange ex) throws IOException {
		int bmx = settings.getInt("bmx", 1735);
		DeviceHttp.send(ex, 200, "text/plain", "bmx_tcp_port = \"" + bmx + "\"\nbmx_udp_port = \"" + bmx
				+ "\"\nssh_port = \"" + settings.getInt("ssh", 36) + "\"\nhttp_port = \"" + settings.getInt("http", 80) + "\"\n");
	}

	private void licence(HttpExchange ex) throws IOException {
		StringBuilder xml = new StringBuilder("<licences><creation>" + System.currentTimeMillis() + "</creation><data>"
				+ Base64.getEncoder().encodeToString(licenceData.getBytes(StandardCharsets.UTF_8)) + "</data>");
		for (String product : settings.get("licences", "rap").split(",")) {
			xml.append("<licence><product>").append(product).append("</product></licence>");
		}
		DeviceHttp.send(ex, 200, "text/xml", xml.append("</licences>").toString());
	}
}
