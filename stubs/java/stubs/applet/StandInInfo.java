package stubs.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Stand-in for the library jar of a device's applet: the panel of {@link StandInApplet}. It lists
 * where the applet's classes came from, its document base, the parameters the starter handed it
 * and the system properties the starter set, and prints the same lines (they reach the starter's
 * log). Its buttons ask for the close page, as a device's applet does on exit, and close the
 * applet's window (as its close box does); it prints where they are on screen.
 */
public class StandInInfo extends JPanel {

	private static final String[] PARAMS = { "page", "device", "sernr", "username", "password", "autologin", "port", "ipaddress",
			"ipaddresssupport", "filename" };
	private static final String[] PROPERTIES = { "starter.ep_string", "starter.admin_passwd", "user.language" };

	private final Applet applet;
	private final JButton closePage = new JButton("Close page");
	private final JButton closeWindow = new JButton("Close window");

	public StandInInfo(Applet applet, boolean ownFrame) {
		super(new BorderLayout());
		this.applet = applet;
		StringBuilder text = new StringBuilder();
		line(text, "applet " + applet.getClass().getName() + " from " + applet.getClass().getProtectionDomain().getCodeSource().getLocation());
		line(text, "info from " + getClass().getProtectionDomain().getCodeSource().getLocation());
		line(text, "document base " + applet.getDocumentBase());
		for (String p : PARAMS) {
			if (applet.getParameter(p) != null) {
				line(text, "param " + p + "=" + applet.getParameter(p));
			}
		}
		for (String p : PROPERTIES) {
			if (System.getProperty(p) != null) {
				line(text, "property " + p + "=" + System.getProperty(p));
			}
		}
		add(new JTextArea(text.toString()), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridLayout(1, 0));
		buttons.add(closePage);
		closePage.addActionListener(e -> {
			try {
				applet.getAppletContext().showDocument(new URL("javascript:closeAppletWindow()"));
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		});
		if (ownFrame) {
			buttons.add(closeWindow);
			closeWindow.addActionListener(e -> SwingUtilities.getWindowAncestor(this).dispose());
		}
		add(buttons, BorderLayout.SOUTH);
	}

	private static void line(StringBuilder text, String line) {
		System.out.println("StandInApplet: " + line);
		text.append(line).append('\n');
	}

	/** Prints where the buttons are on screen, once the window has settled there */
	void showing() {
		Timer settled = new Timer(500, e -> {
			Point page = closePage.getLocationOnScreen();
			Point window = closeWindow.getLocationOnScreen();
			System.out.println("StandInApplet: shown " + applet.getParameter("page") + ", close page at " + (page.x + 10) + "," + (page.y + 10)
					+ ", close window at " + (window.x + 10) + "," + (window.y + 10));
		});
		settled.setRepeats(false);
		settled.start();
	}
}
