/*
 * Extends EpSystemUser with a login id drawn from SecureRandom at construction and a map holding a
 * separate random login id for each frontend key. Each id is 48 random bytes encoded with
 * Base64Native.
 */
package de.evbelor.login.model;

import de.pelravan.globals.Base64Native;

import java.security.SecureRandom;
import java.util.HashMap;

import org.jdom.Element;

public class SystemUser extends EpSystemUser {
	
	private final HashMap<String,String> frontendLoginIds = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	
	@Override
	public String getLoginId() {
		return loginId;
	}

	public SystemUser(Element user) {
		super(user);

		loginId = createRandomLoginId();
	}
	
	public String createFrontendLoginId(String frontend) {
		String frontendLoginId = createRandomLoginId();
		// Calling again for the same frontend replaces its previous id.
		frontendLoginIds.put(frontend, frontendLoginId);
		return frontendLoginId;
	}
	
	public String getFrontendLoginId(String frontend) {
		return frontendLoginIds.get(frontend);
	}
	
	public HashMap<String, String> getFrontendLoginIds() {
		// Returns the live map, so changes made by callers affect this user.
		return frontendLoginIds;
	}

	public String getPwsec() {
		return getElement().getAttributeValue("pwsec");
	}
	
	public void removeFrontendLoginId(String frontend) {
		frontendLoginIds.remove(frontend);
	}
	
	public void replaceFrontendLoginIds(HashMap<String,String> frontendLoginIds) {
		// Clears before copying, so frontends absent from the argument lose their ids.
		this.frontendLoginIds.clear();
		this.frontendLoginIds.putAll(frontendLoginIds);
	}
	
	private String createRandomLoginId() {
		byte[] randomSessionParts = new byte[48];
		random.nextBytes(randomSessionParts);
		return Base64Native.encode(randomSessionParts); 
	}
}
