package de.pelravan.starter.versions;

import de.pelravan.starter.BtStarter;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.model.SupportedProtocolScheme;
import de.pelravan.starter.utils.AppletStubFactory;
import de.pelravan.starter.utils.CustomClassLoader;
import de.pelravan.starter.utils.ProgressListener;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class ProductLoader {

	public static final String CACHE_FOLDER = "cached";

	protected Device dev;
	protected String host;
	protected int httpPort;
	protected URL documentBase;
	protected URL codeBase;
	protected File cacheFolder;
	protected ArrayList<URL> urls = new ArrayList<URL>();
	protected HashMap<String, String> params = new HashMap<String, String>();
	private final HashMap<String, String> paramsOverride = new HashMap<String, String>();
	/** "http", unless a loader speaks https to its device */
	protected String USED_PROTOCOL = "http";

	public boolean configurationTestCancelled = false;

	public ProductLoader(Device dev) {

		this.dev = dev;
		host = dev.getHost();
		httpPort = dev.getPort();
		cacheFolder = Paths.get(BtStarter.getTempDir().getAbsolutePath(),
				CACHE_FOLDER, dev.getSernr(), dev.getVersion()).toFile();
		// clear cache when caching is disabled or jar loading was not completed,
		// or when the version folder does not exist while the device folder does
		if (!StarterPreferences.getInstance().getSettings().isUseCaching()
				|| !new File(cacheFolder, "jars_complete").exists()) {
			clearCache(dev);
		}
		if (!cacheFolder.exists() && cacheFolder.getParentFile().exists()) {
			clearCache(dev);
		}
	}

	public void setParamsOverride(Map<String, String> params) {
		this.params.putAll(params);
		this.paramsOverride.putAll(params);
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	/** The port of the scheme in USED_PROTOCOL: the device's HTTPS port (443 when unset) or its HTTP port */
	protected int determinePort() {
		return SupportedProtocolScheme.fromStringOrDefault(USED_PROTOCOL).getPortOverride(httpPort, dev.getHttpsPort());
	}

	public String load(String path, ProgressListener listener)
			throws IOException {
		try {
			// create codeBase and documentBase
			documentBase = new URL("http", host, httpPort, path);
			codeBase = new URL("http", host, httpPort,
					path.substring(0, path.lastIndexOf('/')));

			System.out.println(documentBase);
			String html = IOUtils.toString(documentBase);
			return loadArchivesAndFindMainclass(html, listener);

		} catch (UnknownHostException t) {
			throw new IOException("Unknown host (" + documentBase.toString()
					+ ")");
		} catch (IOException t) {
			throw t;
		}
	}

	/**
	 * Parses the applet page, loads all jars and finds the main class name
	 * 
	 * @param html
	 *            content of the applet page
	 * @param listener
	 *            progress listener
	 * @return main class name
	 * @throws IOException
	 */
	protected String loadArchivesAndFindMainclass(String html,
			ProgressListener listener) throws IOException {
		String mainclass = null;

		// Find archives
		Matcher m = Pattern.compile(
				".*archive\\s*=\\s*\\\"(.*?)\\\".*",
				Pattern.MULTILINE | Pattern.DOTALL).matcher(html);

		if (m.matches()) {
			String[] archives = m.group(1).split(",");

			// source of download
			String s;

			File tmpFile = new File(System.getProperty("java.io.tmpdir"), host
					+ "_" + httpPort + "_" + System.currentTimeMillis());

			// loop through archives and load each
			listener.init(archives.length);
			for (int i = 0; i < archives.length; i++) {
				listener.started(i, (i + 1) + "/" + archives.length);
				// prefix relative archive paths with /bmxJava2/
				s = archives[i];
				s = s.startsWith("/") ? s : "/bmxJava2/" + s;

				loadJar(new URL("http", host, httpPort, s), tmpFile, listener);
			}
			new File(cacheFolder, "jars_complete").createNewFile();
		}

		// Find main class name
		m = Pattern.compile(".*code\\s*=\\s*\\\"(.*?)\\\".*",
				Pattern.MULTILINE | Pattern.DOTALL).matcher(html);

		if (m.matches()) {
			mainclass = m.group(1);
			System.out.println("MainClass: " + mainclass);
		}

		if (mainclass == null) {
			throw new IOException("No main class found on applet page ("
					+ documentBase + ")");
		}

		// Replace .class in main class name
		if (mainclass.endsWith(".class")) {
			mainclass = mainclass.substring(0, mainclass.lastIndexOf('.'));
		}

		// Find params
		Pattern paraPattern = Pattern
				.compile("<param name=\"(.*?)\" value=\"(.*?)\"");
		m = paraPattern.matcher(html);
		while (m.find()) {
			params.put(m.group(1), m.group(2));
		}
		params.putAll(paramsOverride);

		return mainclass;
	}

	public Applet createApplet(String mainClass) throws ReflectiveOperationException {

		Applet app = null;
		Class<?> mainCls = loadClass(mainClass);
		if (mainCls == null) {
			throw new ClassNotFoundException(mainClass);
		}
		app = (Applet) mainCls.getConstructor().newInstance();

		if (app == null) {
			return null;
		}

		// set applet stub
		AppletStubFactory.setAppletStub(app, params, documentBase, codeBase,
				dev.getVersion());

		return app;
	}

	/**
	 * Loads a jar from a url by downloading it to the cache folder (unless it
	 * is already cached), adds the path of the jar to the classPath.
	 * 
	 * @param url
	 * @param tmpFile
	 *            not used
	 */
	protected void loadJar(URL url, File tmpFile, ProgressListener listener)
			throws IOException {
		System.out.println("loading jar: " + url);

		System.out.println(StarterPreferences.getInstance().getSettings()
				.isUseCaching());
		File f = new File(cacheFolder, url.getFile());
		if (!f.exists()) {
			System.out.println(f);
			FileOutputStream tmpFileOut = null;
			InputStream tmpInput = null;
			try {
				f.getParentFile().mkdirs();
				tmpFileOut = new FileOutputStream(f);
				byte[] dataBuffer = new byte[1024];
				int bytesRead;
				int totalCount = 0;
				URLConnection conn = url.openConnection();

				int max = conn.getContentLength();
				listener.progress(0, max);
				System.out.println("downloading: " + max + " bytes");

				tmpInput = conn.getInputStream();
				BufferedInputStream in = new BufferedInputStream(tmpInput);

				while ((bytesRead = in
						.read(dataBuffer, 0, dataBuffer.length)) != -1) {
					tmpFileOut.write(dataBuffer, 0, bytesRead);
					totalCount += bytesRead;
					listener.progress(totalCount, max);
				}
			} catch (IOException t) {
				throw t;
			} finally {
				try {
					tmpFileOut.close();
				} catch (Exception t) {
				}
				try {
					tmpInput.close();
				} catch (Exception t) {
				}
			}
		}

		System.out.println("loaded jar: " + f.getAbsolutePath());
		urls.add(f.toURI().toURL());
	}

	/**
	 * Loads a class from the internal classPath which only contains the jars
	 * which where added on the downloads
	 * 
	 * @param mainClass
	 *            main class name
	 * @return loaded main class
	 */
	protected Class<?> loadClass(String mainClass) {
		try {
			// Convert class name into binary name
			String classBinName = mainClass.replace('/', '.');

			// Create the custom class loader
			ClassLoader loader = new CustomClassLoader(urls);

			// Load the target class using its binary name
			return loader.loadClass(classBinName);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Each product has different device settings. Ask each product individually
	 * to the configuration.
	 * 
	 * @param listener
	 *            progress listener
	 * @throws IOException
	 *             server not found error
	 */
	public abstract void performConfigurationTests(ProgressListener listener)
			throws IOException;

	/** Async check if a device is reachable via TCP. Updates the device variable */
	public static void checkDeviceReachableAsync(final Device dev) {
		new Thread() {
			public void run() {
				checkDeviceReachable(dev);
			};
		}.start();
	}
	
	/** Check if a device is reachable via TCP. */
	public static boolean checkDeviceReachable(Device dev) {
		boolean available;
		Socket s = null;
		InputStream sIn = null;
		try {
			s = new Socket();
			s.connect(new InetSocketAddress(dev.getHost(), dev.getPort()), 3000);
			sIn = s.getInputStream();
			dev.setAvailability(Device.Availability.YES);
			available = true;
		} catch (IOException t) {
			dev.setAvailability(Device.Availability.NO);
			available = false;
		}finally{
			try {
				sIn.close();
			} catch (Exception e) {}
			try {
				s.close();
			} catch (Exception e) {}
		}

		return available;
	}

	/**
	 * Load information about a device. Loads the name, version and sernr of the
	 * device and fills in the variables. Throws exception if there was a
	 * problem loading the information.<BR>
	 * <BR>
	 * Updates the device variable
	 * 
	 * @param dev
	 *            device to update
	 * @throws IOException
	 */
	public static void loadDeviceInfos(Device dev) throws IOException {
		
		Device.Availability a = Device.Availability.NO;
		
		if(!checkDeviceReachable(dev)){
			throw new IOException("host not reachable "+dev.getHost());
		}

		URL baseUrl = new URL("http", dev.getHost(), dev.getPort(), "");
		String sernr = null;
		// Get serial number from the serial number file
		try {
			sernr = IOUtils.toString(new URL(baseUrl, "/tmp/sernr")).trim();
		} catch (IOException t) {
			System.out.println(new URL(baseUrl, "/tmp/sernr"));
			System.out
					.println("did not find serial number at: " + t.getMessage());

		}
		// Get serial number from the device info json
		if (sernr == null) {
			try {
				String output = IOUtils.toString(new URL(baseUrl,
						"/rest/config/file/device_info.json"));
				Matcher m = Pattern.compile("\"sernr\".*?\"(.*?)\"").matcher(
						output);
				if (m.find()) {
					sernr = m.group(1);
				}
			} catch (IOException t) {
				System.out.println(new URL(baseUrl,
						"/rest/config/file/device_info.json"));
				System.out
						.println("did not find serial number at: " + t.getMessage());

			}
		}

		if (sernr == null) {

			OutputStreamWriter wr = null;
			BufferedReader rd = null;
			try {
				// Get device info from the status CGI
				URL url = new URL(baseUrl, "/cgi-bin/statcgi");

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// Prepare the request
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Authorization",
						"Basic c3RhdHVzOmVpYlBvcnQ=");

				// Send the POST data
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write("eibport=on&Name=on&Ser.+%23=on&Phys.+Adr.=on&bxd=on&uptime=on");
				wr.flush();

				// Read back the response from the device
				rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));

				String line;
				StringBuffer response = new StringBuffer();
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}

				String output = response.toString();

				System.out
						.println("=======================================================");
				System.out.println(output);
				System.out
						.println("=======================================================");
				Pattern pt = Pattern
						.compile(
								".*<tt>evbelor Name</tt>.*?<pre>(.*)</pre>.*<tt>evbelor Seriennummer</tt>.*?<pre>(.*?)</pre>.*<tt><TT>bxd</TT> Version</tt>.*<pre>ver. (.*?),.*?</pre>.*",
								Pattern.MULTILINE | Pattern.DOTALL);
				Matcher m = pt.matcher(output);
				if (m.find()) {
					dev.setAvailability(Device.Availability.YES);
					dev.setName(m.group(1).trim());
					dev.setSernr(m.group(2).trim());
					dev.setVersion(m.group(3).trim());
					return;
				} else {
					System.out.println("Unable to parse output...");
				}

			} catch (IOException t) {
				System.out.println(new URL(baseUrl, "/cgi-bin/statcgi"));
				System.out
						.println("did not find serial number at: " + t.getMessage());

			} finally {
				try {
					wr.close();
				} catch (Exception t) {
				}
				try {
					rd.close();
				} catch (Exception t) {
				}
			}

		}

		if (sernr == null) {
			System.out.println("Unable to retreive serial number from device");
			dev.setAvailability(Device.Availability.NO);
			throw new ConnectException("Unable to retreive information from "
					+ dev.getHost() + ":" + dev.getPort());
		} else {
			dev.setSernr(sernr);
		}

		if (dev.isType("BT1(0|1|2|3|9)3\\d{5}(1|2)0")
				|| dev.isType("BT1(0|1|2|3|9)4\\d{5}(1|2)0")
				|| dev.isType("BT2(0|1|2|3|9)1\\d{5}20")
				|| dev.isType("BT1(0|3)6\\d{5}20")) {
			try {

				String output = IOUtils
						.toString(new URL(baseUrl,
								"/rest/config/file/product_info.json"));

				Map<String, String> productInfo = new ObjectMapper().readValue(
						output, Map.class);

				String version = productInfo.get("version");
				dev.setVersion(version);

				output = IOUtils.toString(new URL(baseUrl,
						"/rest/config/file/system.json"));
				JsonNode system = new ObjectMapper().readValue(output,
						JsonNode.class);

				String name = system.get("general").get("name").asText();

				System.out.println(name + " (" + sernr + ") @" + version);

				dev.setName(name);
				dev.setSernr(sernr);
				dev.setVersion(version);
				dev.setLastUpdate(System.currentTimeMillis());
				a = Device.Availability.YES;

			} catch (UnknownHostException t) {
				throw new IOException("Unknown host (" + baseUrl.toString()
						+ ")");
			} catch (IOException t) {
				throw t;
			}

		} else if (dev.isType("BT0(10|30|50|20|11|51|21|70)\\d{5}3[05]")
				|| dev.isType("BT0(10|14|30|54)\\d{5}3[15]")
				|| dev.isType("BT0(12|10|30|50|20|11|51|21|70)\\d{5}11")
				|| dev.isType("BT090\\d{5}30") || dev.isType("BT090\\d{5}11")
				|| dev.isType("BT091\\d{5}30")) {

			try {

				String bxd_version = IOUtils.toString(
						new URL(baseUrl, "/fw_version")).trim();

				if (bxd_version.startsWith("bxd ")) {
					bxd_version = bxd_version.substring(4);
				}
				if (bxd_version.startsWith("yabus ")) {
					bxd_version = bxd_version.substring(6);
				}

				String name;
				try {
					name = IOUtils.toString(new URL(baseUrl, "/name")).trim();
					System.out.println(name + " (" + sernr + ") @"
							+ bxd_version);
					dev.setName(name);
				} catch (IOException t) {
					dev.setName(baseUrl.getHost());
				}
				dev.setSernr(sernr);
				dev.setVersion(bxd_version);
				dev.setLastUpdate(System.currentTimeMillis());
				a = Device.Availability.YES;

			} catch (UnknownHostException t) {
				throw new IOException("Unknown host (" + baseUrl.toString()
						+ ")");
			} catch (FileNotFoundException t) {
				try {
					// Fall back to the settings page
					IOUtils.toString(new URL(baseUrl, "bmxJava2/edit.php"));
					dev.setSernr("BT0100000011");
					dev.setVersion("0.7.8");
					dev.setLastUpdate(System.currentTimeMillis());
					a = Device.Availability.YES;
				} catch (IOException b) {
					throw b;
				}
			} catch (IOException t) {
				throw t;
			}

		}

		dev.setAvailability(a);

	}

	/** Check if there are cached jars for this device */
	public static boolean hasCachedJars(Device dev) {
		return Paths.get(BtStarter.getTempDir().getAbsolutePath(),
				ProductLoader.CACHE_FOLDER, dev.getSernr()).toFile().exists();
	}

	/** Clear a cache of a specific device */
	public static void clearCache(Device dev) {
		File f = Paths.get(BtStarter.getTempDir().getAbsolutePath(),
				CACHE_FOLDER, dev.getSernr()).toFile();
		if (f.exists()) {
			try {
				FileUtils.deleteDirectory(f);
			} catch (IOException t) {
				t.printStackTrace();
			}
		}
	}

	/** Clear a cache of all devices */
	public static void clearCache() {
		File f = Paths.get(BtStarter.getTempDir().getAbsolutePath(),
				CACHE_FOLDER).toFile();
		if (f.exists()) {
			try {
				FileUtils.deleteDirectory(f);
			} catch (IOException t) {
				t.printStackTrace();
			}
		}
	}

}
