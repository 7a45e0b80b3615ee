/*
 * Downloads an XML licence document from a fixed path under a base URL, parses it with JDOM and
 * answers questions about its owner, company, customer, project and per-product licences. A single
 * shared instance is created by getInstance, which also loads the document when asked. The
 * document getters read child texts of the root element directly, so a load (getInstance with
 * reload true, or reload) must succeed before they are called. Per-product licence elements are
 * indexed on demand into a map keyed by their product text. getLicenceState combines that map with
 * the Base64-decoded data element and an optional expiry timestamp.
 */
package de.evbelor.utils.licence;

import de.pelravan.globals.Base64Native;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Pool to manage the licences read from the licence file
 * 
 */
public class LicencePool {

	/**
	 * The leading slash makes URL(URL, String) discard any path of the base URL and keep only its
	 * scheme, host and port.
	 */
	public static final String LICENCE_FILE_HTTP_PATH = "/licence/licence.xml";
	/**
	 * Possible results of getLicenceState.
	 */
	public static final int STATE_INACTIVE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DEMO_ACTIVE = 2;
	public static final int STATE_DEMO_EXPIRED = 3;
	public static final String KEY_RAP = "rap";
	public static final String KEY_HIC_PHONE = "hic.iphone";

	private Document doc;

	private static LicencePool instance = null;

	private final URL baseURL;

	private boolean licencesParsed = false;
	private boolean licenceFileLoaded = false;
	/**
	 * Maps each licence element's product text to that element.
	 */
	private final HashMap<String, Object> licences = new HashMap<String, Object>();


	private LicencePool(final URL baseURL) {
		this.baseURL = baseURL;
	}

	/**
	 * The creation element holds milliseconds since the epoch; a missing or non-numeric value
	 * throws NumberFormatException.
	 */
	public Date getCreation() {
		final long l = Long.parseLong(doc.getRootElement().getChildText("creation"));
		return new Date(l);
	}

	public boolean isAvailable() {
		return licenceFileLoaded;
	}

	/**
	 * Returns -1 only when there is no ownerId element; non-numeric text throws
	 * NumberFormatException.
	 */
	public int getOwnerId() {
		final String id = doc.getRootElement().getChildText("ownerId");
		if (id != null) {
			return Integer.parseInt(id);
		} else {
			return -1;
		}
	}

	public String getCompany() {
		return doc.getRootElement().getChildText("company");

	}

	public String getCustomer() {
		return doc.getRootElement().getChildText("customer");
	}

	public String getProject() {
		return doc.getRootElement().getChildText("project");
	}


	/**
	 * Returns null if the data element is absent or the UTF-8 charset is unavailable.
	 */
	public String getData() {
		final String dat = doc.getRootElement().getChildText("data");
		if (dat == null) {
			return null;
		}
		try {
			return new String(Base64Native.decode(dat), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			return null;
		}
	}


	/**
	 * Duplicate product texts leave one key, since a later put overwrites the earlier element.
	 */
	public String[] getLicenceKeys() {
		if (!licencesParsed) {
			parseLicences();
		}
		return licences.keySet().toArray(new String[] {});

	}

	@SuppressWarnings("static-access")
	public String getLicenceDescription(final String key) {
		if (!licencesParsed) {
			parseLicences();
		}
		// The key must be one returned by getLicenceKeys; otherwise the map yields null.
		return ((org.jdom.Element) licences.get(key)).getChildText("description");
	}

	/**
	 * Trace: unknown key gives STATE_INACTIVE. If the file has non-empty data that differs from
	 * the caller's, the result is also STATE_INACTIVE. Otherwise an expires value of 1000 (long
	 * past) gives STATE_DEMO_EXPIRED, a future one gives STATE_DEMO_ACTIVE, and no expires element
	 * gives STATE_ACTIVE.
	 */
	public int getLicenceState(final String key, final String data) {
		if (!licencesParsed) {
			parseLicences();
		}
		if (licences.get(key) == null) {
			return STATE_INACTIVE;
		}
		// Missing or empty data in the file means the licence is not tied to any caller data.
		if (getData() == null || getData().isEmpty() || data.equals(getData())) {

			if (getExpiredDate(key) != null) {
				if (getExpiredDate(key).before(new Date())) {
					return STATE_DEMO_EXPIRED;
				} else {
					return STATE_DEMO_ACTIVE;
				}
			}
		} else {
			return STATE_INACTIVE;
		}
		return STATE_ACTIVE;
	}

	@SuppressWarnings("static-access")
	public Date getExpiredDate(final String key) {
		if (!licencesParsed) {
			parseLicences();
		}
		if (licences.get(key) != null) {
			// expires holds milliseconds since the epoch, like creation.
			final String s = ((org.jdom.Element) licences.get(key)).getChildText("expires");
			if (s != null) {
				final long l = Long.parseLong(s);
				return new Date(l);
			}
		}
		return null;
	}


	@SuppressWarnings("unchecked")
	private void parseLicences() {
		if (doc == null) {
			return;
		}
		// A licence element without a product child is stored under the null key, which HashMap
		// allows.
		for (final Object e : doc.getRootElement().getChildren("licence")) {
			final org.jdom.Element e1 = (org.jdom.Element) e;
			licences.put(e1.getChildText("product"), e1);
		}
	}

	@SuppressWarnings("null")
	private void loadLicence(final URL baseURLX, final boolean useCache) {
		// Cleared first so a failed load leaves isAvailable false and no parsed licences; doc is
		// replaced only by a successful build, so the earlier document stays readable.
		licenceFileLoaded = false;
		licences.clear();
		licencesParsed = false;
		InputStream is = null;
		try {
			final URL url = new URL(baseURLX, LICENCE_FILE_HTTP_PATH);
			final java.net.URLConnection urlc = url.openConnection();
			// Caching is turned off so every load reads the current file.
			urlc.setUseCaches(false);
			is = urlc.getInputStream();
			final SAXBuilder b = new SAXBuilder();
			// do not resolve external entities or DTDs from the downloaded file
			b.setFeature("http://xml.org/sax/features/external-general-entities", false);
			b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = b.build(is);

			// Reached only after build returns, so isAvailable is true only for a parsed document.
			licenceFileLoaded = true;

		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so its catch must come before
			// the IOException one.
			System.out.println("No licencefile found!");
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final JDOMException e) {
			e.printStackTrace();
		}

	}

	public void reload(final boolean useCache) {
		licencesParsed = false;
		// Uses the URL given when the instance was created.
		loadLicence(baseURL, useCache);
	}



	public void dispose() {
		// The next getInstance then builds a fresh pool with whatever base URL it is given.
		instance = null;
	}


	/**
	 * baseURL fixes the stored URL only on first creation, but a load requested here uses the URL
	 * passed now, while reload always uses the stored one.
	 */
	public static LicencePool getInstance(final URL baseURL, final boolean reload, final boolean useCache) {
		if (instance == null) {
			instance = new LicencePool(baseURL);
		}
		if (reload) {
			instance.loadLicence(baseURL, useCache);
		}
		return instance;
	}
}
