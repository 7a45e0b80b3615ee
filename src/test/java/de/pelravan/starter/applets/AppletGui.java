package de.pelravan.starter.applets;

import static org.junit.Assert.fail;

import de.pelravan.starter.StarterGui;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import stubs.device.DeviceStandIn;

/**
 * What the applet tests do besides StarterGui: read what the starter prints (its children's
 * output included), click and screenshot the children's windows by screen position.
 */
final class AppletGui {

	private static final StringBuffer OUT = new StringBuffer();

	private AppletGui() {
	}

	/** Remembers the stand-in's devices (key stored: the admin password stored with it) */
	static Device[] remember(DeviceStandIn standIn) {
		return standIn.getDevices().stream().map(s -> {
			Device dev = StarterGui.device(s);
			if (s.get("stored") != null) {
				dev.setAdminPass(dev.encrypt(s.get("stored").toCharArray()));
			}
			StarterPreferences.getInstance().getRememberedDevicePool().addDevice(dev);
			return dev;
		}).toArray(Device[]::new);
	}

	/** Starts the starter and keeps a copy of all it prints */
	static void start() throws Exception {
		StarterGui.start();
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				OUT.append((char) b);
			}
		}, true));
	}

	/** Where the output is now */
	static int mark() {
		return OUT.length();
	}

	/** Waits for a line printed after the mark that contains text and returns it */
	static String line(int mark, String text) throws Exception {
		int end = after(mark, text);
		return OUT.substring(OUT.lastIndexOf("\n", OUT.indexOf(text, mark)) + 1, end - 1);
	}

	/** Waits for a line printed after the mark that contains text and returns the mark after it */
	static int after(int mark, String text) throws Exception {
		for (int i = 0; i < 600; i++) {
			int at = OUT.indexOf(text, mark);
			if (at >= 0 && OUT.indexOf("\n", at) > 0) {
				return OUT.indexOf("\n", at) + 1;
			}
			Thread.sleep(100);
		}
		fail("timed out waiting for output '" + text + "'");
		return 0;
	}

	static String since(int mark) {
		return OUT.substring(mark);
	}

	/** Clicks the row with this text that leads somewhere (not a title row) */
	static void clickLink(String text) throws Exception {
		StarterGui.row(text);
		StarterGui.click(StarterGui.onEdt(() -> StarterGui.findAllQuiet(JLabel.class).stream()
				.filter(l -> text.equals(l.getText()) && l.getParent().getMouseListeners().length > 0).findFirst().get().getParent()));
	}

	/** Clicks a button of the stand-in applet by the screen position it printed ("page" or "window") */
	static void close(String shownLine, String button) throws Exception {
		Matcher m = Pattern.compile("close " + button + " at (\\d+),(\\d+)").matcher(shownLine);
		m.find();
		click(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
	}

	/** Clicks OK of the dialog of the applet launcher, a 400x300 window in the middle of the screen */
	static void launcherOk() throws Exception {
		Rectangle r = launcher();
		click(r.x + 200, r.y + 90 + 150 - 22);
	}

	static Rectangle launcher() {
		return new Rectangle((Toolkit.getDefaultToolkit().getScreenSize().width - 400) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - 300) / 2,
				400, 300);
	}

	static void click(int x, int y) throws Exception {
		Robot robot = new Robot();
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Saves part of the screen to target/screenshots/name.png */
	static void screenshot(String name, Rectangle r) throws Exception {
		Thread.sleep(300);
		File f = new File("target/screenshots/" + name + ".png");
		f.getParentFile().mkdirs();
		ImageIO.write(new Robot().createScreenCapture(r), "png", f);
	}
}
