/*
 * Checks a version 3 device by logging in to its web interface as admin, reading its status page
 * into a key/value map and then running network, SFTP and job/time checks through the device. The
 * admin login id from doAdminAuth feeds every later request. The constructor picks the endpoint
 * paths and protocol from the firmware version, and readConfiguration and pingHost pick how the
 * login id is sent. performConfigurationTests reports each check to a ProgressListener; its last
 * two checks finish later, inside a BMX listener. testLogin and the credentials callback only
 * verify a login and keep the device's failed-login counter up to date.
 */
package de.pelravan.starter.versions;

import de.pelravan.globals.Version;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.Base64Native;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;
import de.pelravan.starter.utils.ProgressListener;
import de.evbelor.net.bmx.BrabeNix;
import de.evbelor.net.bmx.BMXListenerAdapter;
import de.evbelor.net.sftp.EvbeLorSftpException;
import de.evbelor.net.sftp.FileInterface;
import de.evbelor.net.sftp.KeyStorageBMX;
import de.evbelor.net.sftp.SftpContainer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Implements methods for use with evbeLor version 3 devices.
 */
public class EvbeLor3Loader extends ProductLoader
{
	public static final String EDITOR = "/bmxJava2/s_edit.php";
	public static final String VISUALISATION = "/bmxJava2/s_visu.php";
	public static final String CONFIGTOOL = "/bmxJava2/s_config.php";


	/**
	 * Targets that are pinged from the device itself to test internet access: first a bare IPv4
	 * address, then a name that the device must also resolve.
	 */
	public static final String TEST_HOST_EXT_IP = "8.8.8.8";
	public static final String TEST_HOST_EXT_HOST = "google.com";

	/**
	 * Test ids passed to listener.started; each is followed by a progress call whose second
	 * argument is 1.
	 */
	public static final int TEST_GATEWAY = 1;
	public static final int TEST_DNS1 = 2;
	public static final int TEST_DNS2 = 3;
	public static final int TEST_DNS3 = 4;
	public static final int TEST_EXT_IP = 5;
	public static final int TEST_EXT_HOST = 6;
	public static final int TEST_NTP1 = 7;
	public static final int TEST_NTP2 = 8;
	public static final int TEST_NTP3 = 9;
	public static final int TEST_JOBS_DATETIME = 10;
	public static final int TEST_TIME_SYNC = 11;
	public static final int TEST_KNX_INDIV_ADDR = 12;

	/**
	 * Per-test outcomes, sent as the first argument of listener.progress.
	 */
	public static final int RESULT_NOT_CONFIGURED = 0;
	public static final int RESULT_PASSED = 1;
	public static final int RESULT_FAILED = 2;

	/**
	 * Whole-run outcomes, sent with PROGRESS_RESULT as the second argument. Both
	 * RESULT_TEST_FINISHED and PROGRESS_RESULT are 100, so the cancel path's
	 * progress(PROGRESS_RESULT, 100) sends the same pair of numbers as a finished run.
	 */
	public static final int RESULT_TEST_FINISHED = 100;
	public static final int RESULT_INVALID_LOGIN = 101;
	public static final int RESULT_DHCP_ACTIVE = 102;
	public static final int PROGRESS_RESULT = 100;

	/**
	 * Compared against the absolute difference between the device clock and the local clock in
	 * getSystem. For example, a gap of 200000 ms fails, while a gap of exactly 180000 ms still
	 * passes.
	 */
	public static final int MAX_TIME_DIFF = 180_000;   //max allowed time difference in milliseconds (3 minutes)

	private static final String FRONTEND_PREFIX = "/backends/bab-starter";
	/**
	 * Not final, because the constructor may prepend FRONTEND_PREFIX to these paths.
	 */
	private String webifSecurity = "/webif/SecurityModule";
	private String webifService = "/webif/service.jsp";
	private String webifSystem = "/webif/system_status.jsp";

	/**
	 * Captures the integer part of the average round-trip time. In "rtt min/avg/max/mdev =
	 * 1.234/5.678/9.0/1.1 ms" the lazy match stops at the first slash followed by digits, so group
	 * 1 is "5"; pingHost only checks that a match exists.
	 */
	private final Pattern averageRespTime = Pattern.compile("rtt min/avg/max/mdev.*?/(\\d+)");

	public EvbeLor3Loader(final Device device)
	{
		super(device);

		//in 3.9.9 new paths for webif endpoints were introduced. Dont use the old paths anymore
		if (Version.isNewerOrEqual(device.getVersion(), "3.9.9"))
		{
			// From 3.9.9 on, for example "/webif/service.jsp" becomes
			// "/backends/bab-starter/webif/service.jsp", and requests use https through the
			// inherited USED_PROTOCOL field.
			webifSecurity = FRONTEND_PREFIX + webifSecurity;
			webifService = FRONTEND_PREFIX + webifService;
			webifSystem = FRONTEND_PREFIX + webifSystem;

			USED_PROTOCOL = "https";
		}
	}

	/**
	 * Returns the admin login id, or null when the connection is not HTTP, no temporary admin
	 * password is set, the status is not 200, or no id is found in either the cookie or the body.
	 */
	public String doAdminAuth() throws IOException
	{
		final int port = determinePort();

		final URL urlAdmin = new URL(USED_PROTOCOL, dev.getHost(), port, webifSecurity);
		final URLConnection connectionAdmin = urlAdmin.openConnection();
		if (!(connectionAdmin instanceof HttpURLConnection))
		{
			return null;
		}
		final HttpURLConnection httpConnection = (HttpURLConnection) connectionAdmin;
		httpConnection.setRequestMethod("POST");
		httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		httpConnection.setDoOutput(true);

		//obtain admin auth by POSTing encoded admin pass
		final char[] password = dev.getTmpAdminPass();
		if (password == null)
		{
			return null;
		}
		final StringBuilder encode = new StringBuilder();
		// Each char is XORed with 14 times its index: index 0 stays as is, index 1 is XORed with
		// 14, index 2 with 28. The result is then turned into UTF-8 bytes, Base64-encoded and
		// finally URL-encoded for the form body.
		for (int i = 0; i < password.length; i++)
		{
			encode.append((char) (password[i] ^ (i * 14)));
		}
		final String encodedPass = Base64Native.encode(encode.toString().getBytes(StandardCharsets.UTF_8));

		// Writing the body sends the POST, so this must happen before getResponseCode is called.
		IOUtils.write("type=config&username=admin&password=" + URLEncoder.encode(encodedPass, StandardCharsets.UTF_8.toString()),
			connectionAdmin.getOutputStream(), StandardCharsets.UTF_8);

		final int response = httpConnection.getResponseCode();
		if (response != HttpURLConnection.HTTP_OK)
		{
			System.out.println("doAdminAuth failed: " + response);
			return null;
		}

		//new login sets a cookie with the auth string
		List<HttpCookie> cookie;
		try
		{
			// Looks in BtStarter.COOKIE_MANAGER for cookies stored for this host; the newer login
			// sets its id there.
			cookie = BtStarter.COOKIE_MANAGER.getCookiesFor(new URI(USED_PROTOCOL + "://" + dev.getHost()));
		}
		catch (final URISyntaxException e)
		{
			throw new RuntimeException(e);
		}
		for (final HttpCookie aktCookie : cookie)
		{
			if (aktCookie.getName().equals("__Secure-configLoginId"))
			{
				// Keeps only the part before the first dot and URL-decodes it, so "ab%3D.xyz"
				// yields "ab=".
				return URLDecoder.decode(aktCookie.getValue().split("\\.")[0], StandardCharsets.UTF_8.toString());
			}
		}

		//old login returns a body with the auth string
		final String result = IOUtils.toString(connectionAdmin.getInputStream(), StandardCharsets.UTF_8);

		//parse XML for auth string
		final Pattern pattern = Pattern.compile("<login loginId=\"(.*?)\">");
		// Fallback for the older login, where the id is the loginId attribute of the first login
		// element in the response body.
		final Matcher matcher = pattern.matcher(result);
		if (matcher.find())
		{
			return matcher.group(1);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Runs the checks in a fixed order: gateway, three DNS slots, external IP, external host,
	 * three NTP slots, KNX address, date/time receiver and time sync. configurationTestCancelled
	 * is checked between steps, and a cancel sends (PROGRESS_RESULT, 100). The method returns once
	 * the job-list request is sent; the last two results arrive later through the BMX listener. A
	 * failed login instead increments the counter and reports RESULT_INVALID_LOGIN.
	 */
	@Override
	public void performConfigurationTests(final ProgressListener listener) throws IOException
	{
		final String loginId = doAdminAuth();

		if ((loginId != null) && !loginId.isEmpty())
		{
			//login successful
			//reset failed login attempts to 0
			dev.resetFailedLoginAttempts();

			if (configurationTestCancelled)
			{
				listener.progress(PROGRESS_RESULT, 100);
				return;
			}

			final HashMap<String, String> configuration = readConfiguration(loginId);
			// An empty map also comes from a status code other than 200, so that case ends the
			// same way as a cancel, with no result for any single test.
			if (configuration.isEmpty())
			{
				// configuration could not be read
				listener.progress(PROGRESS_RESULT, 100);
				return;
			}
			// With DHCP on, no network checks run and only RESULT_DHCP_ACTIVE is reported.
			if ("yes".equals(configuration.get("DHCP")))
			{
				listener.progress(RESULT_DHCP_ACTIVE, PROGRESS_RESULT);
				System.out.println("System is using DHCP");
				return;
			}

			//test if gateway is alive, present and ping
			if (configurationTestCancelled)
			{
				listener.progress(PROGRESS_RESULT, 100);
				return;
			}
			listener.started(TEST_GATEWAY, "Gateway");
			listener.progress(pingHost(loginId, configuration.get("Gateway")), 1);


			//test DNS servers
			if (configurationTestCancelled)
			{
				listener.progress(PROGRESS_RESULT, 100);
				return;
			}
			final String hostStringDNS = configuration.get("DNS server");
			if (hostStringDNS == null)
			{
				listener.started(TEST_DNS1, "DNS #1");
				listener.progress(RESULT_NOT_CONFIGURED, 1);
				listener.started(TEST_DNS2, "DNS #2");
				listener.progress(RESULT_NOT_CONFIGURED, 1);
				listener.started(TEST_DNS3, "DNS #3");
				listener.progress(RESULT_NOT_CONFIGURED, 1);
			}
			else
			{
				final String[] hosts = hostStringDNS.split("; ");

				listener.started(TEST_DNS1, "DNS #1");
				if (configurationTestCancelled)
				{
					listener.progress(PROGRESS_RESULT, 100);
					return;
				}
				listener.progress("null".equals(hosts[0]) ? RESULT_NOT_CONFIGURED : pingHost(loginId, hosts[0]), 1);

				listener.started(TEST_DNS2, "DNS #2");
				if (configurationTestCancelled)
				{
					listener.progress(PROGRESS_RESULT, 100);
					return;
				}
				listener.progress("null".equals(hosts[1]) ? RESULT_NOT_CONFIGURED : pingHost(loginId, hosts[1]), 1);

				listener.started(TEST_DNS3, "DNS #3");
				if (configurationTestCancelled)
				{
					listener.progress(PROGRESS_RESULT, 100);
					return;
				}
				listener.progress("null".equals(hosts[2]) ? RESULT_NOT_CONFIGURED : pingHost(loginId, hosts[2]), 1);
			}


			//test access to the internet
			//test access to ipv4 address
			listener.started(TEST_EXT_IP, "External IP");
			listener.progress(pingHost(loginId, TEST_HOST_EXT_IP), 1);
			if (configurationTestCancelled)
			{
				listener.progress(PROGRESS_RESULT, 100);
				return;
			}

			//test access to an well known address
			listener.started(TEST_EXT_HOST, "External Host");
			listener.progress(pingHost(loginId, TEST_HOST_EXT_HOST), 1);
			if (configurationTestCancelled)
			{
				listener.progress(PROGRESS_RESULT, 100);
				return;
			}


			//test NTP servers
			final String hostStringNTP = configuration.get("NTP server");
			if (hostStringNTP == null)
			{
				listener.started(TEST_NTP1, "NTP #1");
				listener.progress(RESULT_NOT_CONFIGURED, 1);
				listener.started(TEST_NTP2, "NTP #2");
				listener.progress(RESULT_NOT_CONFIGURED, 1);
				listener.started(TEST_NTP3, "NTP #3");
				listener.progress(RESULT_NOT_CONFIGURED, 1);
			}
			else
			{
				final String[] hosts = hostStringNTP.split("; ");

				listener.started(TEST_NTP1, "NTP #1");
				if (configurationTestCancelled)
				{
					listener.progress(PROGRESS_RESULT, 100);
					return;
				}
				listener.progress("null".equals(hosts[0]) ? RESULT_NOT_CONFIGURED : pingHost(loginId, hosts[0]), 1);

				listener.started(TEST_NTP2, "NTP #2");
				if (configurationTestCancelled)
				{
					listener.progress(PROGRESS_RESULT, 100);
					return;
				}
				listener.progress("null".equals(hosts[1]) ? RESULT_NOT_CONFIGURED : pingHost(loginId, hosts[1]), 1);

				listener.started(TEST_NTP3, "NTP #3");
				if (configurationTestCancelled)
				{
					listener.progress(PROGRESS_RESULT, 100);
					return;
				}
				listener.progress("null".equals(hosts[2]) ? RESULT_NOT_CONFIGURED : pingHost(loginId, hosts[2]), 1);
			}

			//test if end user is able to retrieve configuration over SFTP (using BMX)
			if (configurationTestCancelled)
			{
				listener.progress(PROGRESS_RESULT, 100);
				return;
			}

			//get needed configuration parameters
			final int bmxPort = Integer.parseInt(configuration.get("BMX TCP port"));
			final int sshPort = Integer.parseInt(configuration.get("SSH"));


			// Opened with the login id before SFTP, because openSftpConnection builds its key
			// storage on this connection. It stays open for the job and time checks and is closed
			// either on cancel or in getSystem.
			final BrabeNix con = new BrabeNix(host, bmxPort, "starter", 1, loginId);
			con.openSocket(true);

			//test for a configured KNXnet/IP individual address
			listener.started(TEST_KNX_INDIV_ADDR, "KNXnet/IP Address");
			FileInterface fi = null;
			// fi is assigned inside the resource expression so that the finally block can close
			// the SFTP connection even if readFromFile throws.
			try (final InputStream in = (fi = openSftpConnection(con, sshPort)).readFromFile("/config/yabus/tunneling_ia", true))
			{
				final String data = IOUtils.toString(in, StandardCharsets.US_ASCII);
				System.out.println("TUNNELING_IA: " + data);
				// Passes when the content contains a ';' between non-empty parts; "1.1.5;x" splits
				// into 2 parts, but "1.1.5;" splits into 1, because split drops trailing empty
				// strings.
				if (data.split(";").length >= 2)
				{
					listener.progress(RESULT_PASSED, 1);
				}
				else
				{
					listener.progress(RESULT_FAILED, 1);
				}
			}
			catch (final Exception ex)
			{
				ex.printStackTrace();

				//arrives here if tunneling_ia is not present or on any other exception
				listener.progress(RESULT_FAILED, 1);
			}
			finally
			{
				try
				{
					if (fi != null)
					{
						fi.closeConnection();
					}
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}

			//test if a date or time receiving job is present and if device time is current
			if (configurationTestCancelled)
			{
				con.closeSocket();
				listener.progress(PROGRESS_RESULT, 100);
				return;
			}

			listener.started(TEST_JOBS_DATETIME, "Date- or time receiver");
			// The callbacks arrive asynchronously. receiverFound carries state across the
			// getAutoListe calls until the end marker arrives.
			con.addBMXListener(new BMXListenerAdapter()
			{
				boolean receiverFound = false;

				@Override
				public void getAutoListe(final BMXBasicJobData data)
				{
					System.out.println("got auto liste response: " + data.getName());
					// An entry with LibID 00 00 00 ends the job list. Only then is the receiver
					// result reported and the system request sent, whose reply is handled in
					// getSystem.
					if (data.getLibID().equalsLibID(new LibID((byte) 0x00, (byte) 0x00, (byte) 0x00)))
					{
						//request finished, send date / time request
						listener.progress(receiverFound ? RESULT_PASSED : RESULT_NOT_CONFIGURED, 1);
						listener.started(TEST_TIME_SYNC, "Time Sync");
						con.sendPacket(BMXPackets.constructGetSystem((byte) 0x01, ""));
						return;
					}

					if (data.getLibID().equals(BMXJobList.LIBID_TIMERECEIVER))
					{
						System.out.println("got time receiver job: " + data.getName());
						receiverFound = true;
					}
					else if (data.getLibID().equals(BMXJobList.LIBID_DATERECEIVER))
					{
						System.out.println("got date receiver job: " + data.getName());
						receiverFound = true;
					}

				}

				@Override
				public void getSystem(final int result, final String dateTime)
				{
					System.out.println("Got GET SYSTEM response: " + dateTime);

					//parse time, compare
					final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
					try
					{
						final Date date = df.parse(dateTime);
						final long systemTime = date.getTime();
						final long localTime = System.currentTimeMillis();

						if (Math.abs(systemTime - localTime) > MAX_TIME_DIFF)
						{
							listener.progress(RESULT_FAILED, 1);
						}
						else
						{
							listener.progress(RESULT_PASSED, 1);
						}
					}
					catch (final ParseException e)
					{
						e.printStackTrace();
						listener.progress(RESULT_FAILED, 1);
					}

					System.out.println("Test finished");
					// The BMX socket is closed before the finished signal, so this reply ends the
					// whole run.
					con.closeSocket();
					listener.progress(RESULT_TEST_FINISHED, PROGRESS_RESULT);           //global success identifier
				}
			});

			// Sent after the listener is registered, so the replies reach that listener.
			con.sendPacket(BMXPackets.constructAutoListe());
			System.out.println("BMX JOB REQUEST TELEGRAM SENT");

		}
		else
		{
			dev.increaseFailedLoginAttempts();
			listener.progress(RESULT_INVALID_LOGIN, PROGRESS_RESULT);
			System.err.println("unable to log in!");
		}
	}

	/**
	 * Returns true only when admin login, reading the configuration, opening the BMX socket and
	 * the SFTP testConnection all succeed; any exception is printed and gives false. On the early
	 * empty-configuration return the counter is increased once there, because the update after the
	 * finally block is then skipped.
	 */
	public boolean testLogin()
	{
		boolean passed = false;

		BrabeNix connection = null;
		FileInterface fi = null;
		try
		{
			final String loginResult = doAdminAuth();
			if ((loginResult != null) && !loginResult.isEmpty())
			{
				final HashMap<String, String> device = readConfiguration(loginResult);
				if (device.isEmpty())
				{
					dev.increaseFailedLoginAttempts();
					System.err.println("Unable to read configuration");
					return passed;
				}

				final int bmxPort = Integer.parseInt(device.get("BMX TCP port"));
				final int sshPort = Integer.parseInt(device.get("SSH"));

				connection = new BrabeNix(host, bmxPort, "starter", 1, loginResult);
				connection.openSocket(true);

				fi = openSftpConnection(connection, sshPort);
				passed = fi.testConnection();
			}

		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Each close has its own try, so a failure closing the socket still lets the SFTP
			// connection close.
			try
			{
				if (connection != null)
				{
					connection.closeSocket();
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				if (fi != null)
				{
					fi.closeConnection();
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}

		if (passed)
		{
			dev.resetFailedLoginAttempts();
		}
		else
		{
			dev.increaseFailedLoginAttempts();
		}
		return passed;
	}

	/**
	 * Fetches the system status page and maps each two-cell table row key to its value; later rows
	 * with the same key overwrite earlier ones. Returns an empty map when the status is not 200,
	 * including for a non-HTTP connection, where code stays 0.
	 */
	private HashMap<String, String> readConfiguration(final String loginId) throws IOException
	{
		final HashMap<String, String> result = new HashMap<>();

		int code = 0;


		final int port = determinePort();

		// Versions older than 3.9.4 expect the authentication string as URL parameter,
		// versions from 3.9.4 up to 3.9.9 expect it as request header.
		String route = this.webifSystem;
		if (Version.isOlderThan(dev.getVersion(), "3.9.4"))
		{
			route = route + "?configLoginId=" + URLEncoder.encode(loginId, StandardCharsets.UTF_8.toString());
		}
		
		final URL url = new URL(USED_PROTOCOL, dev.getHost(), port, route);
		URLConnection conn = url.openConnection();

		// From 3.9.9 on, neither the URL parameter nor the header is added here.
		if (Version.isOlderThan(dev.getVersion(), "3.9.9") && Version.isNewerOrEqual(dev.getVersion(), "3.9.4"))
		{
			conn.addRequestProperty("X-BT-ConfigLoginId", loginId);
		}

		if (conn instanceof HttpURLConnection)
		{
			code = ((HttpURLConnection) conn).getResponseCode();
		}

		if (code != HttpURLConnection.HTTP_OK)
		{
			System.out.println("readConfiguration failed: " + code);
			return result;
		}

		final String html = IOUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);

		// Each value is captured as it stands, including any markup inside the cell; the lazy
		// groups keep each match within a single row.
		final Pattern mPatterns = Pattern.compile("<tr><td class=\"column_key\">(.*?)</td><td>(.*?)</td></tr>");
		final Matcher mMatcher = mPatterns.matcher(html);
		while (mMatcher.find())
		{
			result.put(mMatcher.group(1), mMatcher.group(2));
		}

		return result;
	}

	/**
	 * Requires an open BMX connection for the key storage. The temporary string from the device is
	 * passed as null when it is not set.
	 */
	private FileInterface openSftpConnection(final BrabeNix connection, final int sshPort) throws EvbeLorSftpException
	{
		final KeyStorageBMX ks = new KeyStorageBMX(connection, 0);
		final SftpContainer sc = new SftpContainer(host, sshPort, ks);
		final char[] tmpEpString = dev.getTmpEpString();
		sc.init(tmpEpString != null ? new String(tmpEpString) : null);

		return sc.getFileInterface();
	}

	/**
	 * Pings (ICMP) a host through the device.
	 * 
	 * @param loginId
	 * @param hostToPing
	 * @return One of
	 * <ul>
	 * <li>{@link EvbeLor3Loader#RESULT_PASSED}</li>
	 * <li>{@link EvbeLor3Loader#RESULT_FAILED}</li>
	 * </ul>
	 */
	private int pingHost(final String loginId, final String hostToPing)
	{
		try
		{
			System.out.println("pinging host: " + hostToPing);

			// The target is URL-encoded and sent as the query string of a GET to the service
			// endpoint.
			String data = "target=" + URLEncoder.encode(hostToPing, StandardCharsets.UTF_8.toString());

			final int port = determinePort();

			// Versions older than 3.9.4 expect the authentication string as URL parameter,
			// versions from 3.9.4 up to 3.9.9 expect it as request header.
			if (Version.isOlderThan(dev.getVersion(), "3.9.4"))
			{
				data = data + "&configLoginId=" + URLEncoder.encode(loginId, StandardCharsets.UTF_8.toString());
			}
			
			final URL url = new URL(USED_PROTOCOL, dev.getHost(), port, webifService + "?" + data);
			URLConnection conn = url.openConnection();


			if (Version.isOlderThan(dev.getVersion(), "3.9.9") && Version.isNewerOrEqual(dev.getVersion(), "3.9.4"))
			{
				conn.addRequestProperty("X-BT-ConfigLoginId", loginId);
			}

			final String content = IOUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);

			//host name could not be resolved
			if (!content.matches("(?sm).*?<pre>PING " + hostToPing + " \\(.*"))
			{
				System.err.println("Unable to resolve host name (" + hostToPing + ").");        //if host could not be resolved
				return RESULT_FAILED;
			}

			// Anything but both packets answered with 0% loss fails; after that, the rtt summary
			// line must also be present.
			if (content.matches("(?sm).*?2 packets transmitted, 2 received, 0% packet loss.*"))
			{
				//test average response time
				final Matcher m = averageRespTime.matcher(content);
				if (m.find())
				{
					return RESULT_PASSED;
				}

				// ping failed
				System.err.println("Failed pinging host (" + hostToPing + ").");
				return RESULT_FAILED;
			}


			System.err.println("Unable to ping destination host (" + hostToPing + ").");
			return RESULT_FAILED;
		}
		catch (final Exception e)
		{
			System.out.println("TEST FAILED: " + e.getMessage());
		}
		return RESULT_FAILED;
	}

	/**
	 * Creates a callback that verifies the given credentials by testing a login on the device.
	 */

	public static Callback<Credentials, Boolean> makeVerifyCredentialsCallback(final Device dev) 	{
		// Rejects null credentials and null or empty passwords without touching the device.
		// Otherwise it stores the password and the string on the device, where they stay after the
		// call, and tests them with a new loader whose paths follow the device's current version.
		return new Callback<>() 
		{
			@Override
			protected Boolean handle(final Credentials credentials)
			{
				if ((credentials == null) || (credentials.getPassword() == null) || (credentials.getPassword().length < 1))
				{
					System.err.println("wrong login format");
					return false;
				}
				
				
				dev.setTmpAdminPass(credentials.getPassword());
				dev.setTmpEpString(credentials.getEpString());
							
				return new EvbeLor3Loader(dev).testLogin();
			} 
			
		};
	}
}
