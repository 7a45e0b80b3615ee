/*
 * Logs in to a device through its REST auth endpoints with a SHA-256 challenge-response, then
 * fetches a page using the resulting session cookie and hands the content to the inherited archive
 * loader. getSessionId reads a challenge, builds the login hash from the user, password and
 * challenge, and sends it in request headers. load calls getSessionId on every request, so each
 * page load performs a fresh login. The login reply resets or raises the device's failed-login
 * counter. Static factories wrap the same login as a credential-check callback.
 */
package de.pelravan.starter.versions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.ProgressListener;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

/**
 * Loader für den CVM
 */
public class CVMLoader extends ProductLoader
{
	/**
	 * Page paths for load; the part before the last '/' becomes the code base, e.g.
	 * /cvm/editor.jsp gives /cvm and /config.jsp gives the root.
	 */
	public static final String EDITOR = "/cvm/editor.jsp";
	public static final String ENOCEAN = "/enocean-editor.jsp";
	public static final String ENOCEAN_WEB = "/enocean";
	public static final String VISUALISATION = "/cubevision/index.html";
	public static final String CONFIGTOOL = "/config.jsp";
	
	private final ObjectMapper mapper = new ObjectMapper();
	private final String username;
	/**
	 * Holds a private copy of the caller's array, and getPassword hands out another copy, so
	 * changes on either side do not reach this field.
	 */
	private final char[] password;

	public CVMLoader(final Device device, final String username, final char[] password)
	{
		super(device);
		this.username = username;
		this.password = copyPassword(password);
	}

	public String getSessionId() throws IOException
	{
		int port = httpPort;
		// Port -1 makes URL leave the port out, so plain http on 80 builds the default host URL;
		// https keeps its explicit port.
		if ("http".equals(USED_PROTOCOL) && port == 80) 
		{
			port = -1;
		}
		
		final URL root = new URL(USED_PROTOCOL, host, port, "");
		final URL apiUrl = new URL(root, "/rest/auth/challenge");
		final String resp1 = IOUtils.toString(apiUrl, StandardCharsets.UTF_8);
		final JsonNode jsonResp1 = mapper.readValue(resp1, JsonNode.class);
		// Only challenge format 1 is understood; any other value stops the login before
		// credentials are hashed.
		final int authVersion = jsonResp1.get("auth_version").asInt();
		if (authVersion != 1) {
			throw new IOException("Unsupported authentication version, maybe your starter needs an update: " + authVersion);
		}
		final String challenge = jsonResp1.get("challenge").asText();
		// Password hash is nested: hex(SHA-256(user + ":" + hex(SHA-256(password)))), then
		// combined with the challenge so the sent value changes per login.
		final String encpwd = encrypt(username + ":" + encrypt(password));
		final String auth = encrypt(encpwd + ":" + challenge);
		final URL loginUrl = new URL(root, "/rest/auth/login");
		final URLConnection loginCon = loginUrl.openConnection();
		loginCon.setRequestProperty("BT-Auth-Challenge", challenge);
		loginCon.setRequestProperty("BT-Auth-Login", auth);
		loginCon.setRequestProperty("BT-Auth-User", username);
		final String resp2 = IOUtils.toString(loginCon.getInputStream(), StandardCharsets.UTF_8);
		final JsonNode jsonResp2 = mapper.readValue(resp2, JsonNode.class);
		if (jsonResp2.has("session"))
		{
			dev.resetFailedLoginAttempts();
			// toString yields the JSON text including its surrounding quotes, e.g. "abc" with
			// quotes, so the first and last characters are cut off.
			String session = jsonResp2.get("session").toString();
			session = session.substring(1, session.length() - 1);
			return session;
		}
		else
		{
			// A reply without a session field counts as a failed attempt on the device.
			dev.increaseFailedLoginAttempts();
			throw new IOException("Unable to log in.");
		}
	}

	@Override
	public String load(final String page, final ProgressListener p) throws IOException
	{
		int port = httpPort;
		if ("http".equals(USED_PROTOCOL) && port == 80) 
		{
			port = -1;
		}
		
		final URL root = new URL(USED_PROTOCOL, host, port, "");
		String session = getSessionId();
		// Quotes removed in getSessionId are put back for the cookie value.
		session = "\"" + session + "\"";
		documentBase = new URL(root, page);
		// A page without any '/' makes lastIndexOf return -1 and substring throw.
		codeBase = new URL(root, page.substring(0, page.lastIndexOf('/')));
		System.out.println("requesting " + documentBase.toString());
		final URLConnection con = documentBase.openConnection();
		con.setRequestProperty("Cookie", "BT-Auth-Session=" + session);
		final String content = IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8);
		return loadArchivesAndFindMainclass(content, p);
	}

	public String encrypt(final String message)
	{
		if (message == null)
		{
			return null;
		}
		return encrypt(message.toCharArray());
	}

	public String encrypt(final char[] message)
	{
		if (message == null)
		{
			return null;
		}
		byte[] msgBytes = null;
		try
		{
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			msgBytes = toBytes(message);
			md.update(msgBytes);
			// The encoded password bytes are zeroed once they are fed to the digest.
			Arrays.fill(msgBytes, (byte) 0x00);
			msgBytes = null;
			byte byteData[] = md.digest();

			// convert the bytes to hex format
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < byteData.length; i++)
			{
				// Masking with 0xff maps the signed byte to 0..255; a single digit such as 0x0a ->
				// "a" is padded to "0a", giving 64 hex characters for the 32-byte digest.
				String hex = Integer.toHexString(0xff & byteData[i]);
				if (hex.length() == 1)
					sb.append('0');
				sb.append(hex);
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure is printed and yields null instead of an exception.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void performConfigurationTests(ProgressListener progress)
	{
	}	
	
	public String getUsername()
	{
		return username;
	}

	public char[] getPassword()
	{
		return copyPassword(password);
	}
	
	public static Callback<char[], Boolean> makeVerifyCredentialsCallback(final Device dev, final String authUser)
	{
		return new Callback<char[], Boolean>()
		{
			@Override
			protected Boolean handle(final char[] pa)
			{
				// Empty or null input is rejected before any network request.
				if (pa == null || pa.length < 1)
				{
					System.err.println("wrong login format");
					return false;
				}
				final CVMLoader la = new CVMLoader(dev, authUser, pa);

				try
				{
					// Login failures surface as exceptions and become false; a returned session
					// means true.
					return la.getSessionId() != null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}
		};
	}
	
	public static Callback<char[], Boolean> makeVerifyAdminCredentialsCallback(final Device dev)
	{
		return makeVerifyCredentialsCallback(dev, "admin");
	}
	
	private static byte[] toBytes(final char[] chars)
	{
		// Encodes straight from the char array so the password never becomes a String here.
		final ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		final byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return bytes;
	}

	private static char[] copyPassword(final char[] pwd)
	{
		if (pwd == null)
		{
			return null;
		}
		return Arrays.copyOf(pwd, pwd.length);
	}
}
