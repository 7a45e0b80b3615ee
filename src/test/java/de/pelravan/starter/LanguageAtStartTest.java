/*
 * Saves locale ordinal 1 in fresh preferences and then starts the starter, which must show its
 * search row in German.
 */
package de.pelravan.starter;

import de.pelravan.starter.model.StarterPreferences;

import org.junit.Test;

public class LanguageAtStartTest {

	@Test
	public void theSavedLanguageAppliesAtTheNextStart() throws Exception {
		StarterGui.usePreferences("language");
		StarterPreferences.getInstance().getSettings().setLocaleOrdinal(1);
		StarterPreferences.getInstance().save();

		StarterGui.start();
		StarterGui.row("Geräte suchen");
	}
}
