package de.pelravan.starter.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.pelravan.starter.StarterGui;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.utils.ProgressListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.DeviceSettings;
import stubs.device.DeviceStandIn;

/** Applet pages, the jar cache and the CVM login, against the device stand-in (ports 18320-18321) */
public class AppletPagesTest {

	/**
	 * Ignores every callback, for loads whose progress is not checked.
	 */
	private static final ProgressListener QUIET = new ProgressListener() {
		public void init(int modules) {
		}

		public void started(int module, String name) {
		}

		public void progress(int value, int max) {
		}
	};

	private static DeviceStandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		StarterGui.usePreferences("applet-pages");
		// Device 0 is the EP3 on port 18320, and device 1 is the CVM on port 18321, whose admin
		// password cvmpw is used by the login test.
		standIn = new DeviceStandIn("--device name=Ep3 sernr=BT0101832030 fw=3.9.0 http=18320 --device name=Cvm sernr=BT1331832110 fw=1.6.0 http=18321 admin=cvmpw"
				.split(" ")).start();
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	private static Device device(int i) {
		return StarterGui.device(standIn.getDevices().get(i));
	}

	@Test
	public void thePageGivesArchivesMainClassAndParamsButTheOverridesStay() throws Exception {
		ProductLoader loader = new EvbeLor3Loader(device(0));
		// The overrides replace the sernr the page gives and add a username; page and device still
		// come from the applet tag.
		loader.setParamsOverride(Map.of("sernr", "BT0000000000", "username", "user"));
		assertEquals("stubs.applet.StandInApplet", loader.load("/bmxJava2/s_visu.php", QUIET));
		assertEquals(2, loader.urls.size());
		// The first jar is taken from the cache folder named by serial number and firmware.
		assertTrue(loader.urls.get(0).toString().endsWith("/cached/BT0101832030/3.9.0/bmxJava2/standin-applet.jar"));
		assertTrue(loader.urls.get(1).toString().endsWith("/bmxJava2/standin-info.jar"));
		// sernr is the override, not the tag's BT0101832030.
		assertEquals(Map.of("page", "/bmxJava2/s_visu.php", "device", "Ep3", "sernr", "BT0000000000", "username", "user"), loader.getParams());
	}

	@Test
	public void jarsComeFromTheCacheWhileCachingIsOnUntilItIsCleared() throws Exception {
		Device dev = device(0);
		DeviceSettings settings = standIn.getDevices().get(0);
		// Caching is a shared preference; it is switched on here and switched off again further
		// down.
		StarterPreferences.getInstance().getSettings().setUseCaching(true);
		try {
			new EvbeLor3Loader(dev).load("/bmxJava2/s_edit.php", QUIET);
			assertTrue(ProductLoader.hasCachedJars(dev));
			// With both jars answering 404, this second load can only succeed by reading them from
			// the cache.
			settings.put("missing", "/bmxJava2/standin-applet.jar,/bmxJava2/standin-info.jar");
			new EvbeLor3Loader(dev).load("/bmxJava2/s_edit.php", QUIET);
			ProductLoader.clearCache(dev);
			assertFalse(ProductLoader.hasCachedJars(dev));
			// Once the cache is cleared, the same 404s must make the load fail.
			fetchFails(dev);

			// without caching each loader fetches the jars anew
			settings.put("missing", "");
			// With caching off, a load that can fetch both jars works, but making only the info
			// jar 404 must still fail, so nothing fetched earlier is reused.
			StarterPreferences.getInstance().getSettings().setUseCaching(false);
			new EvbeLor3Loader(dev).load("/bmxJava2/s_edit.php", QUIET);
			settings.put("missing", "/bmxJava2/standin-info.jar");
			fetchFails(dev);
		} finally {
			settings.put("missing", "");
		}
	}

	/**
	 * A 404 on a jar must surface as a FileNotFoundException whose message ends in .jar.
	 */
	private static void fetchFails(Device dev) throws IOException {
		try {
			new EvbeLor3Loader(dev).load("/bmxJava2/s_edit.php", QUIET);
			fail("loaded without the jars");
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage().endsWith(".jar"));
		}
	}

	@Test
	public void cvmLogsInByTheChallengeAndIsRefusedAWrongPassword() throws Exception {
		Device dev = device(1);
		CVMLoader loader = new CVMLoader(dev, "admin", "cvmpw".toCharArray());
		assertNotNull(loader.getSessionId());
		assertEquals("stubs.applet.StandInApplet", loader.load(CVMLoader.EDITOR, QUIET));
		// CVM pages name their jars under /cvm/.
		assertTrue(loader.urls.get(0).toString().endsWith("/cvm/standin-applet.jar"));
		try {
			new CVMLoader(dev, "admin", "wrong".toCharArray()).getSessionId();
			fail("logged in with a wrong password");
		} catch (IOException e) {
			assertEquals("Unable to log in.", e.getMessage());
		}
		// Only the attempt with the wrong password counts as failed.
		assertEquals(1, dev.getFailedLoginAttempts());
	}
}
