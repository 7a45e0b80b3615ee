package de.pelravan.starter.devices;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.fail;

import de.pelravan.starter.StarterGui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

/** What the device tests do besides StarterGui: type on the add-device card, go back, right click */
final class DeviceGui {

	private DeviceGui() {
	}

	/** On the add-device card: types host and port and clicks connect */
	static void connect(String host, int port) throws Exception {
		StarterGui.onEdt(() -> {
			StarterGui.findAll(JTextField.class, t -> !(t instanceof JFormattedTextField)).get(0).setText(host);
			StarterGui.findAll(JFormattedTextField.class, t -> true).get(0).setText("" + port);
			return null;
		});
		StarterGui.clickRow(getString("add.connect"));
	}

	/** Right-clicks a component and chooses an entry of the popup menu it opens */
	static void choose(Component c, String entry) throws Exception {
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
		StarterGui.onEdt(() -> {
			for (Component item : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents()) {
				if (item instanceof JMenuItem && entry.equals(((JMenuItem) item).getText())) {
					((JMenuItem) item).doClick();
				}
			}
			return null;
		});
	}

	/** Waits for what the starter does every 30 to 35 s */
	static void waitLong(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 45; i++) {
			if (StarterGui.onEdt(condition::getAsBoolean)) {
				return;
			}
			Thread.sleep(1000);
		}
		fail("timed out waiting for " + what);
	}
}
