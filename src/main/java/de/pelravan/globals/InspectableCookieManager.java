/*
 * Extends CookieManager only to expose its stored cookies: getCookiesFor returns whatever the
 * cookie store holds for the given URI, and both constructors pass straight to the superclass.
 */
package de.pelravan.globals;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class InspectableCookieManager extends CookieManager {
	public InspectableCookieManager() {
		super();
	}

	public InspectableCookieManager(CookieStore store, CookiePolicy cookiePolicy) {
		super(store, cookiePolicy);
	}
	
	public List<HttpCookie>	getCookiesFor(URI uri) {
		return getCookieStore().get(uri);
	}
}
