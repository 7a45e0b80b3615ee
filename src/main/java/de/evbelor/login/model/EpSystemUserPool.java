/*
 * Holds the users of one users XML document as EpSystemUser wrappers around the root's child
 * elements, built either from a parsed Document or from a stream. getUser finds the first user
 * whose stored credentials match. getDocument rebuilds the root from the current user list before
 * handing the document back.
 */
package de.evbelor.login.model;

import de.pelravan.globals.HashUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class EpSystemUserPool {

	private Document doc;
	private final ArrayList<EpSystemUser> users = new ArrayList<>();

	

	@SuppressWarnings("unchecked")
	public EpSystemUserPool(Document doc) {
		this.doc = doc;
		boolean oldFileVersion = false;
		
		// Version 0.1 files keep plaintext passwords; each one is hashed into pwsec and its
		// password attribute removed, changing the passed document in place.
		if ("0.1".equals(doc.getRootElement().getAttributeValue("version"))) {
			oldFileVersion = true;
		}
		
		for(Element e : (List<Element>) doc.getRootElement().getChildren()) {
			if (oldFileVersion) {
				String pw = e.getAttributeValue("password");
				e.setAttribute("pwsec", HashUtils.doHash(e.getAttributeValue("username"), pw));
				e.removeAttribute("password");
			}
			users.add(new EpSystemUser(e));
		}
	}
	
	public EpSystemUserPool(InputStream is) throws JDOMException, IOException  {
		loadFromFileInterface(is);
	}
	
	public boolean isEmpty() {
		return users.isEmpty();
	}

	
	private void loadFromFileInterface(InputStream is) throws JDOMException, IOException  {
		try {
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(is);
			// add needed nodes to user 
			List<?> nodes = doc.getRootElement().getChildren();
			for(Object o : nodes) {
				Element node = (Element) o;
				users.add(new EpSystemUser(node));
			}
		} catch (NoRouteToHostException e) {
			// source not reachable, pool stays empty
		}
	}
	

	public EpSystemUser getUser(String username, String password) {
		for(EpSystemUser u : users) {
			// Users are tried in document order and the first match wins, so with duplicate
			// credentials the earlier user is returned.
			if (u.matchLogin(username, password.toCharArray()))
				return u;
		}
		
		return null;
	}

	public EpSystemUser[] getUserArray() {
		EpSystemUser[] array = new EpSystemUser[users.size()];
		return users.toArray(array);
	}

	public boolean save(EpSystemUser user) {
		return false;
	}

	public Document getDocument() {
		// removeContent detaches every child first, which JDOM requires before an element can be
		// added under a parent again; it also drops any non-user content of the root.
		doc.getRootElement().removeContent();
		for(EpSystemUser user : users) {
			doc.getRootElement().addContent(user.getElement());
		}
		return doc;
	}

}
