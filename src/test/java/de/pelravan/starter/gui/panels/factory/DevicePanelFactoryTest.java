/*
 * Checks which panel class DevicePanelFactory picks for a serial and firmware, and that a DDG
 * whose probe never answers is shown as unreachable. picked clears every static field of the
 * factory's own type by reflection, then runs the factory call on a new device. It reports the
 * class held by the first such field that is then set, or "none". The check thus relies on the
 * factory keeping the panel it chose in one of those fields.
 */
package de.pelravan.starter.gui.panels.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pelravan.starter.model.Device;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class DevicePanelFactoryTest {

	/** The class that fills the panel: the one panel instance the factory made */
	private static String picked(Consumer<Device> factory, String sernr, String version) throws Exception {
		// Each field is reset to null first, so a panel left by an earlier case is not taken for
		// this one's.
		List<Field> panels = new ArrayList<>();
		for (Field f : DevicePanelFactory.class.getDeclaredFields()) {
			if (f.getType() == DevicePanelFactory.class) {
				f.setAccessible(true);
				f.set(null, null);
				panels.add(f);
			}
		}
		Device dev = new Device("n", "127.0.0.1", 18299);
		dev.setSernr(sernr);
		dev.setVersion(version);
		factory.accept(dev);
		for (Field f : panels) {
			if (f.get(null) != null) {
				return f.get(null).getClass().getSimpleName();
			}
		}
		return "none";
	}

	@Test
	public void thePageFollowsSerialAndFirmware() throws Exception {
		// Each case is serial, firmware and expected class. Pre-releases count: 3.9.6-pre2 still
		// gives Epv3V39x, while 3.9.6-pre3 gives Epv3V39y.
		String[] cases = { "BT0100000030 2.9.9 none", "BT0100000030 3.0.0-pre1 Epv3V3xx", "BT0100000030 3.3.0-pre1 Epv3V33x",
				"BT0100000030 3.3.5-pre1 Epv3V335", "BT0100000030 3.5.0-pre1 Epv3V35x", "BT0100000030 3.9.0 Epv3V39x",
				"BT0100000030 3.9.6-pre2 Epv3V39x", "BT0100000030 3.9.6-pre3 Epv3V39y", "BT0540000035 3.10.0 Epv3V39y",
				"BT0100000031 3.9.9 Epv3V39y", "BT0100000031 3.10.0-pre1 Epv3V310x", "BT0100000011 0.3.17 Epv1V0317",
				"BT0100000011 0.7.8 Epv2V078", "BT0100000011 0.8.0 Epv2V078", "BT0100000011 0.9.0 none", "BT0100000011 0.11.7 Epv21V011x",
				"BT0100000011 0.11.9 none", "BT1540000040 1.0.0 ApmV100", "BT1220000030 1.0.0 AmV100", "BT1930000020 1.0.0 CvmV100",
				"BT0040000040 1.0.0 CvmxV100", "BT2010000020 1.0.0 Dl2V100", "BT0400000010 1.0.0 DdgV100",
				"BT1070000020 1.0.0 IcmV100", "BT3010000000 1.0.0 FmV100", "BT2020000020 1.0.0 Ke2V100", "BT1360000020 1.0.0 LmV100",
				"BT1280000020 1.0.0 LomV100", "BT3990000000 1.0.0 GenericDevicePanel",
				// another vendor's IPC: its flag is off in this branding
				"BT0900000030 1.8.0 GenericDevicePanel" };
		for (String c : cases) {
			String[] s = c.split(" ");
			// The whole case string is the assertion message, so a failure names the case.
			assertEquals(c, s[2], picked(d -> DevicePanelFactory.getDevicePanel(new JPanel(), d, null), s[0], s[1]));
		}
		// the details: one card from 3.3.5-pre1 on, and the 3.9.6 one for every V3.1
		String[] details = { "BT0100000030 3.3.4 Epv3V3xx", "BT0100000030 3.10.1 Epv3V335", "BT0100000031 3.10.1 Epv3V39y" };
		for (String c : details) {
			String[] s = c.split(" ");
			assertEquals(c, s[2], picked(d -> DevicePanelFactory.getDeviceDetailsPanel(new JPanel(), d, null), s[0], s[1]));
		}
	}

	private static boolean shows(Container c, String text) {
		for (Component k : c.getComponents()) {
			// Because && binds tighter than ||, a component matches if it is a label with the text
			// or a container holding one at any depth.
			if (k instanceof JLabel && text.equals(((JLabel) k).getText()) || k instanceof Container && shows((Container) k, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The timeout fails the test rather than letting it hang if the probe waits without limit.
	 */
	@Test(timeout = 30000)
	public void aDdgThatNeverAnswersItsProbeIsShownUnreachable() throws Exception {
		// accepts at port 80 but never answers
		try (ServerSocket silent = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.2"))) {
			// The device's own port 18299 is not probed; the silent socket listens on port 80 of
			// 127.0.0.2.
			Device dev = new Device("n", "127.0.0.2", 18299);
			dev.setSernr("BT0400000010");
			dev.setVersion("1.0.0");
			JPanel panel = new JPanel();
			// The call returns only once the probe has given up, and by then the panel holds the
			// message.
			DevicePanelFactory.getDevicePanel(panel, dev, null);
			assertTrue(shows(panel, "Unable to connect to device"));
		}
	}
}
