package de.pelravan.starter.versions;

import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.ProgressListener;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Loader für den EvbeLor V1
 */
public class EvbeLor1Loader extends ProductLoader
{
	public static final String JAR = "epV1-0.3.17.jar";

	public static final String MODE_VISU = "visualisation";
	public static final String MODE_EDITOR = "editor";
	public static final String MODE_JOBS = "jobs";
	public static final String MODE_WAP = "wap";

	public EvbeLor1Loader(final Device dev)
	{
		super(dev);
	}

	@Override
	public String load(final String page, final ProgressListener p) throws IOException
	{
		try
		{
			// The page string selects one of the MODE_ values. Any other value creates no applet.
			final String mode = page;

			// - adding the missing jar to the applet's url list
			final URL url = getClass().getClassLoader().getResource(JAR);
			System.out.println("epv1 JAR: " + url.toString());
			urls.add(url);

			// starting the constructed applet
			System.out.println("creating applet for " + dev.getName() + " " + dev.getHost() + ":" + dev.getHttpPort() + " => " + dev.getVersion());

			Applet a = null;

			if (MODE_VISU.equals(mode))
			{
				params.put("port", "1735");
				params.put("ipaddress", host);
				params.put("ipaddresssupport", "1");
				// V1 always uses plain HTTP on the configured port. All modes share code base
				// "/bmxJava/".
				documentBase = new URL("http", host, httpPort, "/bmxJava/visu.php");
				codeBase = new URL("http", host, httpPort, "/bmxJava/");

				a = createApplet("VisuApp");

			}
			else if (MODE_EDITOR.equals(mode))
			{
				params.put("port", "1735");
				params.put("ipaddresssupport", "1");
				params.put("filename", "data");

				documentBase = new URL("http", host, httpPort, "/bmxJava/dorsania.php");
				codeBase = new URL("http", host, httpPort, "/bmxJava/");

				a = createApplet("VEditApp");
			}
			else if (MODE_JOBS.equals(mode))
			{
				documentBase = new URL("http", host, httpPort, "/bmxJava/bmxedit.php");
				codeBase = new URL("http", host, httpPort, "/bmxJava/");

				a = createApplet("BMXEditA");
			}
			else if (MODE_WAP.equals(mode))
			{
				params.put("filename", "data");
				documentBase = new URL("http", host, httpPort, "/bmxJava/wap.html");
				codeBase = new URL("http", host, httpPort, "/bmxJava/");

				a = createApplet("wapApp");
			}

			if (a != null)
			{

				final JFrame f = new JFrame();
				final Container panel = f.getContentPane();

				panel.add(a, BorderLayout.CENTER);

				panel.revalidate();
				panel.repaint();

				// init and start run only after the applet has been placed in the frame's content
				// pane. The frame is the program's only window then (the starter hides itself).
				a.init();
				a.start();
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				f.pack();
				f.setVisible(true);
			}

		}
		catch (Exception e)
		{
			// Errors are printed and passed on to the caller as IOException.
			e.printStackTrace();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
		return "";
	}

	@Override
	public void performConfigurationTests(ProgressListener progress)
	{
	}
	
}
