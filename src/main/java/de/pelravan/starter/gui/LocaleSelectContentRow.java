package de.pelravan.starter.gui;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.gui.panels.PanelSettings;
import de.pelravan.starter.model.StarterPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Row with a combobox to select the language of the starter.
 */
public class LocaleSelectContentRow extends ContentRow {

	private final JComboBox<String> jComboBox;
	private int selectedOption;

	/**
	 * Creates content row with some default values ({@link Color}).
	 *
	 * @param text
	 * 	text to display
	 */
	public LocaleSelectContentRow(final String text) {
		this(text, 1, Branding.COLORS.get("FG2"));
	}

	public LocaleSelectContentRow(final String text, final int indentation, final Color textColor) {
		super(text, indentation, textColor);
		// The saved ordinal must be 0..2, because setSelectedIndex throws an
		// IllegalArgumentException for an out-of-range index.
		selectedOption = StarterPreferences.getInstance().getSettings().getLocaleOrdinal();

		// Color marker / Icon marker border (no icon in contrast to parent class)
		remove(icon);

		this.jComboBox = ComponentRow.getPreparedComboBox(Arrays.stream(SUPPORTED_LOCALES.values()).map(Enum::toString).toArray(String[]::new));
		jComboBox.setSelectedIndex(selectedOption);

		jComboBox.addActionListener(ev -> {
			// This guard stops the setSelectedIndex call below, which fires an action event, from
			// saving and reloading the same locale again.
			if (jComboBox.getSelectedIndex() == selectedOption) {
				return;
			}
			selectedOption = jComboBox.getSelectedIndex();

			// Change default locale for whole jvm - save changes
			SUPPORTED_LOCALES.fromOrdinal(selectedOption).ifPresent(locales -> {
				StarterPreferences.getInstance().getSettings().setLocaleOrdinal(locales.ordinal());
				StarterPreferences.getInstance().save();
				// The default locale is set before the bundle is reloaded, because the reload
				// reads Locale.getDefault().
				Locale.setDefault(locales.getLocale());

				// Drop references - next getString() call should use updated default locale.
				BtStarter.res = ResourceBundle.getBundle("de/pelravan/starter/language/Messages", Locale.getDefault());

				SwingUtilities.getRoot(this).repaint();

				// Repaint the settings panel in the case we changed language from within it
				repaintSettings();

				// Needed to update the displayed language in the dropdown box!
				jComboBox.setModel(new DefaultComboBoxModel<>(Arrays.stream(SUPPORTED_LOCALES.values()).map(Enum::toString).toArray(String[]::new)));
				// A fresh model starts at its first entry, so the saved choice has to be selected
				// again.
				jComboBox.setSelectedIndex(selectedOption);
			});
		});

		add(this.jComboBox, BorderLayout.EAST);
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	private void repaintSettings() {
		SwingUtilities.getRoot(this).repaint();
		// Search at most 10 levels up for the enclosing settings panel
		Container parent = getParent();
		// At most 10 ancestors are checked. x only counts levels that are not a PanelSettings.
		for (int x = 0; x < 10 && parent != null; parent = parent.getParent()) {
			if (parent instanceof PanelSettings) {
				parent.repaint();
				break;
			}
			x++;
		}
	}

	/**
	 * Holds supported locales of the starter.
	 */
	public enum SUPPORTED_LOCALES {
		/**
		 * This is captured once at class load, so it keeps the startup locale even after
		 * Locale.setDefault. Only display names follow the new default.
		 */
		LOCALE_DEFAULT(Locale.getDefault()),
		LOCALE_GERMAN(Locale.GERMAN),
		LOCALE_ENGLISH(Locale.ENGLISH);
		private final Locale locale;

		SUPPORTED_LOCALES(final Locale locale) {
			this.locale = locale;
		}

		public Locale getLocale() {
			return locale;
		}

		/**
		 * Reverse method, resolves ordinal to enum type of interest.
		 *
		 * @param ordinal
		 * 	ordinal to search for
		 * @return the matching enum constant, empty if none has this ordinal.
		 */
		public static Optional<SUPPORTED_LOCALES> fromOrdinal(final int ordinal) {
			// A linear search over the three constants. Any ordinal outside 0..2 returns an empty
			// Optional.
			return Arrays.stream(SUPPORTED_LOCALES.values()).filter(locales -> locales.ordinal() == ordinal).findFirst();
		}

		@Override
		public String toString() {
			if (this == LOCALE_DEFAULT) {
				// getDisplayLanguage uses the current default locale, so a rebuilt model shows the
				// names in the new language.
				return "Default (" + locale.getDisplayLanguage() + ")";
			} else {
				return locale.getDisplayLanguage();
			}
		}
	}
}
