/*
 * Starts the starter with fresh preferences and checks the intro card. It expects the add, virtual
 * device, settings and about rows, no remembered-devices row while none is stored, and a loaded
 * header banner.
 */
package de.pelravan.starter;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void theWindowOpensWithTheIntroCard() throws Exception {
		StarterGui.usePreferences("start");
		StarterGui.start();

		// Waiting for this row first ensures texts() reads the intro card once it is built.
		StarterGui.row(getString("intro.search_devices"));
		List<String> texts = StarterGui.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of(getString("intro.add_device"), getString("intro.virtual_device"),
				getString("intro.settings"), getString("intro.about"))));
		// no device remembered yet
		assertTrue(texts.toString(), !texts.contains(getString("intro.devices")));
		assertNotNull("the header banner", StarterPanel.getBackgroundTitle());
		StarterGui.screenshot("intro");
	}
}
