package de.pelravan.starter;

import static org.junit.Assert.fail;

import de.pelravan.starter.gui.Header;
import de.pelravan.starter.gui.panels.PanelIntro;
import de.pelravan.starter.gui.panels.params.IntroPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;

import stubs.device.DeviceSettings;

/**
 * Drives the starter as a user does: starts it by its main, finds what is shown on screen and
 * clicks it. Each test class runs in its own JVM and keeps its preferences in a folder of its own.
 */
public final class StarterGui {

	private StarterGui() {
	}

	/** Keeps the preferences of this JVM under target/prefs/name, fresh for each run */
	public static void usePreferences(String name) throws Exception {
		File root = new File("target/prefs", name);
		org.apache.commons.io.FileUtils.deleteDirectory(root);
		System.setProperty("java.util.prefs.userRoot", root.getAbsolutePath());
	}

	/** Starts the starter by its main, once per JVM */
	public static BtStarter start() throws Exception {
		if (BtStarter.getInstance() == null) {
			BtStarter.main(new String[0]);
		}
		waitFor("the window", () -> BtStarter.getInstance() != null && BtStarter.getInstance().isShowing());
		return BtStarter.getInstance();
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	public static <T> T onEdt(java.util.concurrent.Callable<T> task) throws Exception {
		if (EventQueue.isDispatchThread()) {
			return task.call();
		}
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				result[0] = task.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** All showing components of a type below the window that match */
	public static <T extends Component> List<T> findAll(Class<T> type, Predicate<T> match) throws Exception {
		return onEdt(() -> {
			List<T> found = new ArrayList<>();
			collect(BtStarter.getInstance().getContentPane(), type, match, found);
			return found;
		});
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> match, List<T> found) {
		if (!c.isShowing()) {
			return;
		}
		if (type.isInstance(c) && match.test(type.cast(c))) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, match, found);
			}
		}
	}

	/** The texts of all showing labels, in screen order */
	public static List<String> texts() throws Exception {
		List<String> texts = new ArrayList<>();
		for (JLabel l : findAll(JLabel.class, l -> l.getText() != null && !l.getText().isEmpty())) {
			texts.add(l.getText());
		}
		return texts;
	}

	/** Waits for a showing label with this text and returns the row (its parent) */
	public static Component row(String text) throws Exception {
		waitFor("a row '" + text + "'", () -> !rows(text).isEmpty());
		return onEdt(() -> rows(text).get(0));
	}

	private static List<Component> rows(String text) {
		List<Component> found = new ArrayList<>();
		List<JLabel> labels = new ArrayList<>();
		collect(BtStarter.getInstance().getContentPane(), JLabel.class, l -> text.equals(l.getText()), labels);
		for (JLabel l : labels) {
			found.add(l.getParent());
		}
		return found;
	}

	/** Clicks the header: back, where the card allows it */
	public static void back() throws Exception {
		click(findAll(Header.class, h -> true).get(0));
	}

	/** Shows the page of a remembered device, from the intro card */
	public static void openDevice(String name, String sernr) throws Exception {
		onEdt(() -> {
			findAll(StarterPanel.class, p -> true).get(0).showCard(PanelIntro.class, new IntroPanelParameters());
			return null;
		});
		clickRow(name + " (" + sernr + ")");
	}

	/** The preferences as the next start reads them */
	public static StarterPreferences nextStart() throws Exception {
		Constructor<StarterPreferences> c = StarterPreferences.class.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	/** The device as the starter knows a device of the stand-in, on 127.0.0.1 */
	public static Device device(DeviceSettings s) {
		Device dev = new Device(s.get("name"), "127.0.0.1", s.getInt("http", 80));
		dev.setSernr(s.sernr());
		dev.setVersion(s.get("fw"));
		return dev;
	}

	public static void click(Component c) throws Exception {
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	public static void clickRow(String text) throws Exception {
		click(row(text));
	}

	/** Clicks a showing button with this text */
	public static void clickButton(String text) throws Exception {
		waitFor("a button '" + text + "'", () -> !findAllNow(AbstractButton.class, b -> text.equals(b.getText())).isEmpty());
		onEdt(() -> {
			findAllNow(AbstractButton.class, b -> text.equals(b.getText())).get(0).doClick();
			return null;
		});
	}

	/** Like findAll, for use on the event thread or in a wait condition */
	public static <T extends Component> List<T> findAllQuiet(Class<T> type) {
		return findAllNow(type, t -> true);
	}

	private static <T extends Component> List<T> findAllNow(Class<T> type, Predicate<T> match) {
		List<T> found = new ArrayList<>();
		collect(BtStarter.getInstance().getContentPane(), type, match, found);
		return found;
	}

	/** Saves what the window shows to target/screenshots/name.png */
	public static void screenshot(String name) throws Exception {
		Thread.sleep(300);
		Rectangle r = onEdt(() -> {
			BtStarter.getInstance().toFront();
			return new Rectangle(BtStarter.getInstance().getLocationOnScreen(), BtStarter.getInstance().getSize());
		});
		File f = new File("target/screenshots/" + name + ".png");
		f.getParentFile().mkdirs();
		ImageIO.write(new Robot().createScreenCapture(r), "png", f);
	}
}
