package de.evbelor.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a URL in the system's web browser.
 */
public class BrowserLauncher {

	/**
	 * Uses the desktop's browser where Java supports it, else xdg-open.
	 *
	 * @throws IOException when no browser could be started
	 */
	public static void openURL(String url) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(URI.create(url));
		} else {
			new ProcessBuilder("xdg-open", url).inheritIO().start();
		}
	}
}
