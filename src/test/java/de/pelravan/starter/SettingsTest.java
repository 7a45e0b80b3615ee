/*
 * Sets caching, HTTPS and the second language on the settings card. It checks that the labels
 * switch language at once and that a log of the current run is listed. It then reads the
 * preferences as a new start would, and expects all three choices back.
 */
package de.pelravan.starter;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pelravan.starter.gui.InputEnumRow;
import de.pelravan.starter.gui.LocaleSelectContentRow;
import de.pelravan.starter.model.Settings;
import de.pelravan.starter.model.SupportedProtocolScheme;

import javax.swing.JComboBox;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void eachChoiceIsSavedAndReadBackAfterARestart() throws Exception {
		StarterGui.usePreferences("settings");
		StarterGui.start();
		StarterGui.clickRow(getString("intro.settings"));

		StarterGui.clickRow(getString("settings.caching_active"));
		StarterGui.onEdt(() -> {
			// The first showing InputEnumRow is taken as the protocol choice.
			StarterGui.findAll(InputEnumRow.class, r -> true).get(0).setSelectedItem(SupportedProtocolScheme.HTTPS);
			return null;
		});
		// the language applies to the labels at once
		StarterGui.onEdt(() -> {
			// Component 1 of the locale row is its combo box; index 1 is read back later as locale
			// ordinal 1.
			JComboBox<?> languages = (JComboBox<?>) StarterGui.findAll(LocaleSelectContentRow.class, r -> true).get(0).getComponent(1);
			languages.setSelectedIndex(1);
			return null;
		});
		StarterGui.row("Sprache");
		// the log of this run is listed
		assertTrue(StarterGui.texts().toString(), StarterGui.texts().stream().anyMatch(t -> t.matches("\\w+, \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d")));
		StarterGui.screenshot("settings");

		// what a new start reads from the preferences
		Settings read = StarterGui.nextStart().getSettings();
		assertTrue(read.isUseCaching());
		assertEquals(SupportedProtocolScheme.HTTPS, read.getProtocolToUse());
		assertEquals(1, read.getLocaleOrdinal());
	}
}
