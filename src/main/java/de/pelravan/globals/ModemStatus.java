/*
 * Reads a modem status file reached through a URL into a caller-supplied map, one "key value" pair
 * per line, and judges from that map whether a modem is present. refresh fills the map, and
 * isModemAvailable then reads its "state" entry.
 */
package de.pelravan.globals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModemStatus {
	private static final Pattern LINE_PATTERN = Pattern.compile("^([^\\s]+)\\s(.+)$");
	
	protected static boolean isModemAvailable(final Map<String, String> info) {
		// A missing "state" entry also counts as available; only the exact value "0" means absent.
		return (!"0".equals(info.get("state")));
	}

	protected static boolean refresh(final URL url, final String file, final String modemName, final Map<String, String> info) {
		InputStream		is	= null;
		BufferedReader	br	= null;

		try {
			// file is resolved relative to url, so a file name replaces the last path segment of
			// the base.
			final URL			erg	= new URL(url, file);
			final URLConnection	urlc	= erg.openConnection();
			urlc.setUseCaches(false);
			is	= urlc.getInputStream();
			br	= new BufferedReader(new InputStreamReader(is));

			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				Matcher matcher = LINE_PATTERN.matcher(line);
				if (!matcher.matches()) {
					continue;
				}
				// Example: the line "state  1" stores "state" mapped to "1"; a later duplicate key
				// overwrites the earlier value.
				info.put(matcher.group(1), matcher.group(2).trim());
			}
			br.close();
		}
		catch (final Exception e) {
			// Any failure returns false; entries put into info before the failure stay there.
			System.out.println("Did not find "+modemName+" modem information file (no "+modemName+" modem installed?): " + e.getMessage());
			return false;
		}
		finally {
			try {
				if (br != null) {
					br.close();
				}
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

}
