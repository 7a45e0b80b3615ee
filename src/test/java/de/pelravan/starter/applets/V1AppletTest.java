package de.pelravan.starter.applets;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterGui;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JFrame;

import org.junit.Test;

import stubs.device.DeviceStandIn;

/** A V1 device's applet, started in the starter's own process (port 18340) */
public class V1AppletTest {

	/**
	 * Only applets placed directly in a showing JFrame's content pane are found; the result is
	 * empty until the applet is shown.
	 */
	private static Optional<Applet> applet() {
		return Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f instanceof JFrame)
				.flatMap(f -> Arrays.stream(((JFrame) f).getContentPane().getComponents())).filter(c -> c instanceof Applet).map(c -> (Applet) c)
				.findFirst();
	}

	@Test
	public void aV1RowStartsItsAppletFromTheV1JarInTheStartersProcess() throws Exception {
		StarterGui.usePreferences("applet-v1");
		DeviceStandIn standIn = new DeviceStandIn("--device name=V1 sernr=BT0101834011 fw=0.3.17 http=18340".split(" ")).start();
		try {
			AppletGui.remember(standIn);
			AppletGui.start();
			StarterGui.openDevice("V1", "BT0101834011");
			// without the V1 jar the starter stays and says so, and its OK leads back to the page
			Path jar = Paths.get("target/stubs/epV1-0.3.17.jar"), aside = Paths.get("target/stubs/epV1-0.3.17.jar.aside");
			// Files.move throws if the aside file already exists, for example when an earlier run
			// stopped before moving the jar back.
			Files.move(jar, aside);
			try {
				AppletGui.clickLink(getString("device.visualisation"));
				StarterGui.row("Loading Modules");
				StarterGui.screenshot("applet-v1-without-jar");
				StarterGui.clickButton("OK");
			} finally {
				// Restoring in finally puts the jar back even if the error-dialog steps fail, so
				// the second click and later runs find it.
				Files.move(aside, jar);
			}
			AppletGui.clickLink(getString("device.visualisation"));
			StarterGui.waitFor("the V1 applet", () -> applet().isPresent());
			// The applet is read on the event dispatch thread because it is a Swing component.
			Applet applet = StarterGui.onEdt(() -> applet().get());
			assertEquals("VisuApp", applet.getClass().getName());
			// The code source proves the class came from the V1 jar and not from the test class
			// path.
			assertTrue(applet.getClass().getProtectionDomain().getCodeSource().getLocation().toString().endsWith("/target/stubs/epV1-0.3.17.jar"));
			assertEquals("http://127.0.0.1:18340/bmxJava/visu.php", applet.getDocumentBase().toString());
			assertEquals("1735", applet.getParameter("port"));
			assertEquals("127.0.0.1", applet.getParameter("ipaddress"));
			StarterGui.waitFor("the starter to hide", () -> !BtStarter.getInstance().isVisible());
			AppletGui.screenshot("applet-v1", new Rectangle(0, 0, 900, 200));
		} finally {
			standIn.stop();
		}
	}
}
