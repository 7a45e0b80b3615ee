/*
 * Starts the starter GUI with its own preferences, opens the About row, and checks that the title
 * row shows version 1.0.0. It then clicks the imprint row and checks the file named by
 * BROWSER_LOG, which must begin with the imprint URL from Branding.
 */
package de.pelravan.starter;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class AboutTest {

	@Test
	public void showsTheVersionAndOpensTheImprintInTheBrowser() throws Exception {
		StarterGui.usePreferences("about");
		File browserLog = new File(System.getenv("BROWSER_LOG"));
		// Removing an old log first means the file can only exist once this run's click has
		// written it.
		browserLog.delete();
		StarterGui.start();

		StarterGui.clickRow(getString("intro.about"));
		StarterGui.row(getString("starter.title") + " 1.0.0");
		StarterGui.screenshot("about");

		StarterGui.clickRow(Branding.PROPERTIES.get("IMPRINT_LABEL"));
		StarterGui.waitFor("the browser stand-in", () -> browserLog.exists());
		assertTrue(Files.readString(browserLog.toPath(), StandardCharsets.UTF_8).startsWith(Branding.PROPERTIES.get("IMPRINT_URL")));
	}
}
