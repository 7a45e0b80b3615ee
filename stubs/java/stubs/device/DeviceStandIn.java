package stubs.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for one or more home-automation devices on this machine, for runs and tests of the
 * starter (real devices can't be had here). Each device is given on the command line as
 * {@code --device key=value ...}; the keys every device takes: {@code sernr} (BT + 10 digits),
 * {@code fw} (X.Y.Z), {@code name}, {@code host} (default 127.0.0.1), {@code http} (port, default
 * 80). The parts of the stand-in read further keys, named where they are read.
 *
 * <pre>
 * DeviceStandIn --device sernr=BT0100000035 fw=3.9.0 name=Living http=8080
 * </pre>
 */
public class DeviceStandIn {

	private final List<DeviceSettings> devices = new ArrayList<>();
	private final List<DeviceHttp> http = new ArrayList<>();
	private final List<DeviceMulticast> mcast = new ArrayList<>();
	private final List<AutoCloseable> parts = new ArrayList<>();

	public DeviceStandIn(String... args) {
		List<Map<String, String>> given = new ArrayList<>();
		for (String arg : args) {
			if (arg.equals("--device")) {
				given.add(new LinkedHashMap<>());
			} else if (!given.isEmpty() && arg.contains("=")) {
				given.get(given.size() - 1).put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else {
				throw new IllegalArgumentException("unexpected argument: " + arg);
			}
		}
		for (Map<String, String> g : given) {
			devices.add(new DeviceSettings(g));
		}
	}

	public List<DeviceSettings> getDevices() {
		return devices;
	}

	public DeviceStandIn start() throws Exception {
		for (DeviceSettings d : devices) {
			DeviceHttp h = new DeviceHttp(d);
			new DeviceFiles(d, h);
			new Webif(d, h);
			new DeviceApplets(d, h);
			http.add(h);
			h.start();
			mcast.add(new DeviceMulticast(d).start());
			new DeviceNetwork(d, mcast.get(mcast.size() - 1));
			if (d.get("bmx") != null) parts.add(new DeviceBmx(d).start());
			if (d.get("ssh") != null) parts.add(new DeviceSsh(d).start());
			if (d.get("relay") != null) parts.add(new stubs.relay.Relay(d).start()::stop);
			System.out.println("device stand-in " + d);
		}
		return this;
	}

	public void stop() {
		for (DeviceHttp h : http) {
			h.stop();
		}
		mcast.forEach(DeviceMulticast::stop);
		for (AutoCloseable p : parts) {
			try { p.close(); } catch (Exception e) { e.printStackTrace(); }
		}
	}

	public static void main(String[] args) throws Exception {
		new DeviceStandIn(args).start();
	}
}
