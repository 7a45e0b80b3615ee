/*
 * Logs a user in against a backend servlet over HTTP and fetches the list of system users, parsing
 * each XML reply with JDOM. The servlet URL is resolved from the base URL plus the backend path
 * with "/webif/SecurityModule" appended, fixed in the constructor. doSystemLogin posts a form with
 * the scrambled, Base64- and URL-encoded password and wraps the reply's user element in an
 * EpSystemUser. getSystemUserList issues a GET with a query string and maps each user element to a
 * UserListItem. Both parse through createBuilder, which turns off external entity resolution.
 */
package de.evbelor.login;

import de.pelravan.globals.Base64Native;
import de.evbelor.login.model.EpSystemUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SecurityAdapter {

	protected static final boolean DEBUG = false;

	public static final int MODE_UNKNOWN = 0;
	public static final int MODE_SYSTEM = 1;
	public static final int MODE_VISUALISATION = 2;

	protected URL baseURL;
	private static final String PATH_SERVLET_SECURITYMANAGER = "/webif/SecurityModule";
	private final Charset charset = Charset.forName("UTF-8");
	private final String fullBackendPath;
	/**
	 * Stored as given and only returned by getMode; it is not checked against the MODE_ constants.
	 */
	private int mode = MODE_UNKNOWN;

	public SecurityAdapter(URL baseURL, int mode, String backendPath) {
		this.baseURL = baseURL;
		// Resolved against baseURL later, so a backendPath starting with "/" replaces baseURL's
		// path, e.g. "/app" gives "/app/webif/SecurityModule".
		this.fullBackendPath = backendPath + PATH_SERVLET_SECURITYMANAGER;

		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	// parser that does not resolve external entities of received documents
	private static SAXBuilder createBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder;
	}

	/**
	 * @param username
	 * @param passwordChar
	 * @throws IOException
	 */
	public EpSystemUser doSystemLogin(String username, char[] passwordChar) throws IOException {

		EpSystemUser user = null;
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < passwordChar.length; i++) {
			// Multiplication binds tighter than XOR, so each char is XORed with its index times
			// 14: index 0 stays unchanged, index 1 is XORed with 14, index 2 with 28.
			char c = (char) (i * 14 ^ passwordChar[i]); // dummy encryption
			password.append(c);
		}
		String postUrl = null;
		try {
			// Base64 output can hold '+', '/' and '=', which the next step percent-encodes so they
			// survive form decoding.
			password = new StringBuilder(Base64Native.encode(password.toString().getBytes(charset)));
			password = new StringBuilder(URLEncoder.encode(password.toString(), "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			// The platform guarantees UTF-8, so this branch is not reached in practice.
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
		try {
			URL url = new URL(baseURL, fullBackendPath);
			
			// Every value is ASCII after URL encoding, so postUrl.length() equals the byte count
			// declared to setFixedLengthStreamingMode.
			postUrl = "type=config" + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + password;
			conn = (HttpURLConnection) url.openConnection();

			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// set fixed length to can disable buffering
			conn.setFixedLengthStreamingMode(postUrl.length());

			// send post
			OutputStreamWriter w = new OutputStreamWriter(conn.getOutputStream(), charset);
			w.write(postUrl);
			w.flush();

			// check login result
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream in = conn.getInputStream();
				// Only a 200 reply is parsed here; any other status code leaves user null without
				// throwing.
				Document doc = createBuilder().build(in);
				in.close();

				Element result = doc.getRootElement();
				// The user is built only when the root element is named login; a missing user
				// child yields an EpSystemUser wrapping null.
				if ("login".equals(result.getName()))
					user = new EpSystemUser(result.getChild("user"));
			}
		} catch (JDOMException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			// An IOException before a connection exists is wrapped unchecked; after that, the
			// server's error body is read for a message.
			if (conn == null) {
				throw new RuntimeException(e);
			}
			InputStream in = conn.getErrorStream();
			// With no error body, the original IOException propagates to the caller.
			if (in == null)
				throw e;
			Document doc = null;
			try {
				doc = createBuilder().build(in);
			} catch (JDOMException e1) {
				throw new RuntimeException(e1);
			} finally {
				if (in != null)
					in.close();
			}

			Element result = doc.getRootElement();
			if (result == null) {
				System.err.println("no or empty answer");

			} else {
				if (result.getChild("error") != null) {
					// The error text is only printed; the method still returns null.
					System.err.println(result.getChildText("error"));
				}
			}
		}

		// Null for every failure that is not thrown: non-200 status, a wrong root name, or a
		// parsed error reply.
		return user;
	}

	public UserListItem[] getSystemUserList() throws Exception {
		// Unlike login, this is a GET: the query string is appended to the servlet path, and
		// SAXBuilder.build(URL) fetches and parses in one step.
		String postUrl = "?action=getUserList&type=config";
		URL url = new URL(baseURL, fullBackendPath + postUrl);
		List<?> nodes;
		nodes = createBuilder().build(url).getRootElement().getChildren("user");
		UserListItem[] users = new UserListItem[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			// The title attribute becomes the display text and the element text the username; a
			// missing title gives null.
			users[i] = new UserListItem(((Element) nodes.get(i)).getAttributeValue("title"), ((Element) nodes.get(i)).getText());
		}

		return users;
	}

	public static class UserListItem {

		private final String title;
		private final String username;

		public UserListItem(String title, String username) {
			this.title = title;
			this.username = username;
		}

		public String getUsername() {
			return this.username;
		}

		@Override
		public String toString() {
			// String conversion yields the title, not the username.
			return this.title;
		}
	}
}
