/*
 * Resolves message keys to localized text, looking first in an optional properties bundle
 * downloaded inside a zip archive and then in the classpath bundle for the default locale. Keys
 * are lowercased before lookup. A key found in neither prints a warning naming the calling class
 * and comes back wrapped in exclamation marks. toString lists only the classpath bundle.
 */
package de.evbelor.utils.localization;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.ZipInputStream;

/**
 * Translates a key into a string using the default locale
 * 
 * 
 */
public class Messages {

	private ResourceBundle messages;

	private PropertyResourceBundle externalMessages;

	/**
	 * A missing bundle leaves messages null, so getString falls back to the external bundle or to
	 * the marked key.
	 */
	public Messages(final String path) {
		try {
			messages = ResourceBundle.getBundle(path, Locale.getDefault());
		} catch (final MissingResourceException e) { // if no language is
													// installed just restore
													// keys
		}
	}

	/**
	 * A successful read replaces any earlier external bundle; on IOException the previous one
	 * remains.
	 */
	public void addZippedLanguage(final URL externalLocalisation) {
		ZipInputStream zip = null;
		try {
			System.out.println("looking for localization: " + externalLocalisation);
			final URLConnection conn = externalLocalisation.openConnection();
			conn.setUseCaches(false);
			zip = new ZipInputStream(conn.getInputStream());
			// the properties are read from the first entry of the archive
			zip.getNextEntry();
			final InputStreamReader reader = new InputStreamReader(zip, "UTF-8");
			// The Reader constructor reads the entry as UTF-8 rather than the ISO-8859-1 the
			// InputStream constructor assumes.
			externalMessages = new PropertyResourceBundle(reader);
			zip.close();
		} catch (final IOException e) {
			System.out.println("No external localization found.");
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (final Exception e) {

			}
		}
	}

	public static String getLang() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * For a missing key getString returns "!key!", so the mnemonic is '!'.
	 */
	public char getMnemonic(final String key) {
		final String k = getString(key);
		if (k.isEmpty()) {
			return '0';
		}
		return k.charAt(0);
	}

	public String getString(final String key) {
		// Locale.ENGLISH keeps case mapping independent of the default locale, so "Menu.File"
		// always becomes "menu.file" and bundle keys must be lowercase.
		final String k = key.toLowerCase(Locale.ENGLISH);
		if (messages != null || externalMessages != null) {
			try {
				if (externalMessages == null) {
					return messages.getString(k);
				} else {
					try {
						return externalMessages.getString(k);
					} catch (final MissingResourceException e) {
						if (messages != null) {
							return messages.getString(k);
						}
					}
				}
			} catch (final MissingResourceException e) {
			}
		}
		// Stack element 1 is the direct caller of getString, which is Messages itself when the
		// call comes through getMnemonic.
		System.err.println("Localization missing for: " + k + " (" + new Throwable().getStackTrace()[1].getClassName() + ")");
		return '!' + k + '!'; // dummy translation for debugging
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		if (messages == null) {
			return result.toString();
		}
		// getKeys also yields keys inherited from parent bundles.
		final Enumeration<String> keys = messages.getKeys();
		while (keys.hasMoreElements()) {
			final String k = keys.nextElement();
			final String t = messages.getString(k);
			result.append(k).append(" = ").append(t).append("\n");
		}
		return result.toString();
	}

}
