/*
 * Shows the devices marked for autostart and passes one of them to the applet start card. With
 * exactly one device, a background thread waits three seconds and then, on the event thread,
 * starts that device unless the cancel row has set the shared flag. With several devices, the user
 * picks one by clicking its row. Starting chooses a product loader and visualisation path from the
 * device type, passes the stored autostart login as override parameters, shows the applet card and
 * removes this card.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.params.AutostartPanelParameters;
import de.pelravan.starter.gui.panels.params.StartAppletPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.PasswordUtils;
import de.pelravan.starter.versions.EvbeLor1Loader;
import de.pelravan.starter.versions.EvbeLor21Loader;
import de.pelravan.starter.versions.EvbeLor3Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class PanelAutostart extends AbstractPanel<AutostartPanelParameters> {
	/**
	 * Timer for the single-device case; each such showInfo starts a new one, and the cancel row
	 * interrupts it.
	 */
	private Thread autostartTimeout;
	private boolean autostartCancelled;

	public PanelAutostart(StarterPanel owner) {
		super(owner);
		init();
	}

	/**
	 * Returns without effect for a null device or a type that matches no pattern. The checks are
	 * separate ifs rather than else-ifs, so when a type matches several patterns the last match
	 * sets the loader and path.
	 */
	private void performAutostart(Device dev) {
		ProductLoader pl = null;
		String visuPath = null;
		if (dev != null) {
			if (dev.isType("0.3.17")) {
				pl = new EvbeLor1Loader(dev);
				visuPath = "visualisation";
			}

			if (dev.isType("BT0(12|10|30|50|20|11|51|21|70)\\d{5}11")) {
				pl = new EvbeLor21Loader(dev);
				visuPath = "/bmxJava2/visu.php";
			}
			if (dev.isType("BT0(10|30|50|20|11|51|21|14|54|70)\\d{5}3[05]")) {
				pl = new EvbeLor3Loader(dev);
				visuPath = "/bmxJava2/s_visu.php";
			}
			if (dev.isType("BT0(10|14|30|54)\\d{5}3[15]")) {
				pl = new EvbeLor3Loader(dev);
				visuPath = "/bmxJava2/s_visu.php";
			}

			if (dev.isType("BT090\\d{5}11")) {
				pl = new EvbeLor21Loader(dev);
				visuPath = "/bmxJava2/visu.php";
			}
			if (dev.isType("BT090\\d{5}30")) {
				pl = new EvbeLor3Loader(dev);
				visuPath = "/bmxJava2/s_visu.php";
			}
			if (dev.isType("BT091\\d{5}30")) {
				pl = new EvbeLor3Loader(dev);
				visuPath = "/bmxJava2/s_visu.php";
			}

		}

		if (pl == null) {
			return;
		}

		Map<String, String> map = new HashMap<>();
		map.put("sernr", dev.getSernr());
		map.put("username", dev.getAutostartUser());
		// The decrypted password goes into the map as a String, or as null if decryption gives
		// null, and the char array is wiped at once.
		char[] pwd = dev.decrypt(dev.getAutostartPass());
		map.put("password", pwd == null ? null : new String(pwd));
		PasswordUtils.clear(pwd);
		map.put("autologin", "true");
		pl.setParamsOverride(map);

		owner.showCard(PanelStartApplet.class,
				new StartAppletPanelParameters(dev, pl, visuPath, BtStarter.getString("device.visualisation")));
		owner.removeCard(PanelAutostart.class);
	}

	@Override
	public void showInfo(AutostartPanelParameters params) throws IllegalArgumentException {
		Optional<Device[]> optDevices = params.getAutostartDevices();
		// An absent array is rejected before the content is cleared, so the previous rows stay.
		Device[] devices = optDevices.orElseThrow(() -> new IllegalArgumentException("No autostart devices provided"));
		content.removeAll();

		// An empty array takes the else branch and shows only the cancel row.
		if (devices.length == 1) {
			content.add(new ContentRow(BtStarter.getString("autostart.cancel"), 0,
					Branding.COLORS.get("FG1"), new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent event) {
							// Interrupting the sleeping thread lands in the catch block, and the
							// flag stops a start already posted, so performAutostart is skipped.
							autostartCancelled = true;
							autostartTimeout.interrupt();
							owner.showCard(PanelIntro.class, null);
						}
					}));

			content.add(new PropertyRow(devices[0].getName(), "", 1, Branding.COLORS.get("FG2")));

			// start the single device after a short delay unless cancelled
			autostartCancelled = false;
			autostartTimeout = new Thread(() -> {
				try {
					// After 3000 ms the start is posted to the event thread, because it switches
					// Swing cards.
					Thread.sleep(3000L);
					EventQueue.invokeLater(() -> {
						if (!autostartCancelled) {
							performAutostart(devices[0]);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt status that the exception cleared.
					Thread.currentThread().interrupt();
				}
			});
			autostartTimeout.start();
		} else {
			content.add(new ContentRow(BtStarter.getString("autostart.cancel"), 0,
					Branding.COLORS.get("FG1"), new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent event) {
							// With no timer to stop, cancelling only switches back to the intro
							// card.
							owner.showCard(PanelIntro.class, null);
						}
					}));

			for (final Device dev : devices) {
				content.add(new ContentRow(dev.getName(), 1, Branding.COLORS.get("FG2"),
						new MouseAdapter() {
							@Override
							public void mouseClicked(MouseEvent event) {
								performAutostart(dev);
							}
						}));
			}
		}
	}
}
