package de.pelravan.starter.versions;

import static de.pelravan.starter.versions.EvbeLor3Loader.RESULT_FAILED;
import static de.pelravan.starter.versions.EvbeLor3Loader.RESULT_NOT_CONFIGURED;
import static de.pelravan.starter.versions.EvbeLor3Loader.RESULT_PASSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pelravan.starter.StarterGui;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Credentials;
import de.pelravan.starter.utils.ProgressListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.DeviceStandIn;

/** The EP3 login and configuration test against the device stand-in (ports 18500-18503) */
public class EvbeLor3LoaderTest {

	@BeforeClass
	public static void preferences() throws Exception {
		StarterGui.usePreferences("evbelor3-loader");
	}

	private static DeviceStandIn standIn(String fw, String... keys) throws Exception {
		// Defaults: admin password pw, ep string ep and two tunneling IAs. Extra keys are appended
		// after them.
		List<String> args = new ArrayList<>(Arrays.asList("--device", "sernr=BT0100000030", "fw=" + fw, "http=18500", "https=18501",
				"bmx=18502", "ssh=18503", "admin=pw", "ep=ep", "tunneling_ia=1.1.250;1.1.251"));
		args.addAll(Arrays.asList(keys));
		return new DeviceStandIn(args.toArray(new String[0])).start();
	}

	private static Device device(String fw) {
		Device dev = new Device("EP3", "127.0.0.1", 18500);
		dev.setSernr("BT0100000030");
		dev.setVersion(fw);
		dev.setHttpsPort(18501);
		return dev;
	}

	@Test
	public void eachFirmwareIsReachedAtItsPathSchemeAndLoginIdTransport() throws Exception {
		for (String fw : new String[] { "3.5.0", "3.9.5", "3.9.9" }) {
			DeviceStandIn device = standIn(fw);
			try {
				Credentials right = new Credentials(null, "pw".toCharArray(), "ep".toCharArray());
				assertTrue(fw, EvbeLor3Loader.makeVerifyCredentialsCallback(device(fw)).call(right));
			} finally {
				device.stop();
			}
		}
	}

	/** The results of tests 1 to 12 and at [0] how the run ended */
	private static int[] run(Device dev) throws Exception {
		int[] results = new int[13];
		CompletableFuture<int[]> done = new CompletableFuture<>();
		// Each progress value is stored under the index of the last started test. A progress whose
		// max is PROGRESS_RESULT marks the end: its value goes to [0] and completes the future.
		new EvbeLor3Loader(dev).performConfigurationTests(new ProgressListener() {
			int current;

			public void init(int maxValue) {
			}

			public void started(int index, String name) {
				current = index;
			}

			public void progress(int value, int max) {
				if (max == EvbeLor3Loader.PROGRESS_RESULT) {
					results[0] = value;
					done.complete(results);
				} else {
					results[current] = value;
				}
			}
		});
		// A run that never reports its end fails after 30 s instead of hanging.
		return done.get(30, TimeUnit.SECONDS);
	}

	/** The branches the configuration test card of Ep3CardsTest does not show */
	@Test
	public void eachRowPassesFailsOrIsNotConfiguredAsTheDeviceIs() throws Exception {
		// Short names keep the expected array readable.
		int P = RESULT_PASSED, F = RESULT_FAILED, N = RESULT_NOT_CONFIGURED;
		Device dev = device("3.9.5");
		dev.setTmpAdminPass("pw".toCharArray());
		dev.setTmpEpString("ep".toCharArray());
		DeviceStandIn device = standIn("3.9.5", "ntp_server1=ntp.example", "reachable=ntp.example", "clock=10", "tunneling_ia=1.1.250");
		try {
			// gateway, DNS 1-3, external IP and host, NTP 1-3, time receiver, time sync, tunneling IA
			assertEquals(Arrays.toString(new int[] { 100, F, N, N, N, F, F, P, N, N, P, F, F }), Arrays.toString(run(dev)));
			// A date receiver job in place of the time receiver also passes row 10, while no
			// receiver job makes it not configured.
			device.getDevices().get(0).put("timereceiver", "date");
			assertEquals("a date receiver", P, run(dev)[10]);
			device.getDevices().get(0).put("timereceiver", "no");
			assertEquals("no receiver", N, run(dev)[10]);
		} finally {
			device.stop();
		}
	}
}
