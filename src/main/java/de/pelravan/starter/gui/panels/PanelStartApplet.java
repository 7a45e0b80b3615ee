/*
 * Drives a starter card that launches software from a chosen device and then hides the starter
 * window. showInfo checks the parameters, sets the title row and picks a path by device type:
 * startV1 loads the product on the calling thread and hides the starter shortly after, while
 * tryLaunch hands the device, credentials and a locale entry to AppletLaunchHandler. Failures show
 * a dialog whose OK returns to the previous card. The start path loads modules on a worker thread
 * with a progress row per module, then embeds the created applet in the starter's content pane.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.applets.AppletLaunchHandler;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.params.StartAppletPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.utils.PasswordUtils;
import de.pelravan.starter.utils.ProgressListener;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.ProductLoader;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.AbstractAction;

public class PanelStartApplet extends AbstractPanel<StartAppletPanelParameters> {

	private final ContentRow rowTitle = new ContentRow("Starting...");
	/**
	 * One row per module, built on the event thread once the progress listener's init reports the
	 * module count; null until then.
	 */
	private ContentRow[] rowModule;

	public PanelStartApplet(StarterPanel owner) {
		super(owner);
		// Adds the title row to the content, so showInfo only has to change the row's text.
		init();
	}

	@Override
	protected void init() {
		super.init();
		content.add(rowTitle);
	}

	@Override
	public void showInfo(StartAppletPanelParameters parameters) throws IllegalArgumentException {
		// Device, product loader and HTML path are all required; a missing one throws
		// IllegalArgumentException before the title row changes.
		Device device = parameters.getDevice().orElseThrow(() -> new IllegalArgumentException("Device is required"));
		ProductLoader productLoader = parameters.getProductLoader()
				.orElseThrow(() -> new IllegalArgumentException("Product loader is required"));
		String htmlPath = parameters.getHtmlPath().orElseThrow(() -> new IllegalArgumentException("HTML path is required"));
		if (device.isType("0.3.17")) {
			rowTitle.setText("Starting " + device.getName() + "...");
			startV1(device, productLoader, htmlPath);
		} else {
			// A missing applet name becomes an empty string, so the launching message still
			// formats.
			String appletName = parameters.getAppletName().orElse("");
			rowTitle.setText(MessageFormat.format(BtStarter.getString("applet.launching"), appletName, device.getName()));

			String username = "";
			char[] password = null;
			// Only a CVMLoader supplies credentials; any other loader launches with an empty
			// username and a null password.
			if (productLoader instanceof CVMLoader) {
				username = ((CVMLoader) productLoader).getUsername();
				password = ((CVMLoader) productLoader).getPassword();
			}

			// tryLaunch clears the password array in its finally block once launching ends,
			// whatever the outcome.
			tryLaunch(device, productLoader, htmlPath, appletName, username, password);
		}

	}

	private void startV1(Device device, ProductLoader productLoader, String htmlPath) {
		try {
			// Loads with no progress listener; an IOException skips remembering the device and
			// hiding the starter, and shows a dialog on the event thread instead.
			productLoader.load(htmlPath, null);
			// The second argument is true only for non-virtual devices.
			StarterPreferences.getInstance().getRememberedDevicePool().addDevice(device, !device.isVirtualDevice());

			Thread t = new Thread(() -> {
				try {
					// Waits 100 ms, then hides the starter, interrupts the multicast thread and
					// stops device-pool updates on the event thread, since these touch Swing.
					Thread.sleep(100);
					EventQueue.invokeLater(() -> {
						BtStarter.getInstance().setVisible(false);
						BtStarter.getInstance().getMulticastThread().interrupt();
						StarterPreferences.getInstance().getRememberedDevicePool().stopUpdates();
					});
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					// Restores the interrupt flag that catching InterruptedException cleared.
					Thread.currentThread().interrupt();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			});

			t.start();

		} catch (IOException e) {
			e.printStackTrace();
			EventQueue.invokeLater(() -> showDialogLeadingBack("Loading Modules",
					"Failed loading modules from " + device.getName() + ": " + e.getMessage()));
		}
	}

	/** Shows a dialog whose OK returns to the previous card. */
	private void showDialogLeadingBack(String title, String text) {
		BtStarter.getInstance().showDialog(title, text, new AbstractAction("OK") {

			@Override
			public void actionPerformed(ActionEvent e) {
				owner.showPreviousCard();
			}
		});
	}

	private void tryLaunch(Device device, ProductLoader productLoader, String htmlPath, String appletName, String username, char[] password) {
		try {
			HashMap<String, String> environment = new HashMap<>();
			// Hands the default locale's language code, e.g. "de" for a German locale, to
			// launchApplet under user.language.
			environment.put("user.language", Locale.getDefault().getLanguage());

			final boolean result = AppletLaunchHandler.getInstance().launchApplet(device, htmlPath, productLoader, appletName, username, password,
					environment);

			EventQueue.invokeLater(() -> {
				// A true result leaves the card as it is; false shows the localized applet.running
				// message, filled with the applet name, in a dialog leading back.
				if (result)
					return;

				String message = MessageFormat.format(BtStarter.getString("applet.running.msg"), appletName);
				showDialogLeadingBack(BtStarter.getString("applet.running.title"), message);
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from launching, not only IOException, ends in this dialog on the event
			// thread.
			EventQueue.invokeLater(() -> showDialogLeadingBack("Starting Software",
					"Failed starting software from " + device.getName() + ": " + e.getMessage()));
		} finally {
			PasswordUtils.clear(password);
		}
	}

	private void start(Device device, ProductLoader productLoader, String htmlPath) {
		final BtStarter starter = BtStarter.getInstance();
		// Fonts are restored before loading starts, on the calling thread.
		starter.restoreFonts();

		Thread t = new Thread() {
			@Override
			public void run() {
				String location;
				try {
					// load runs on this worker thread and returns the location later passed to
					// createApplet; the listener's callbacks forward each UI change to the event
					// thread.
					location = productLoader.load(htmlPath, new ProgressListener() {
						int currentModule;
						int percent = -1;

						@Override
						public void init(int modules) {
							EventQueue.invokeLater(() -> {
								rowModule = new ContentRow[modules];
								for (int i = 0; i < modules; i++) {
									rowModule[i] = new ContentRow("Module " + (i + 1) + ": 0%", 1, Branding.COLORS.get("FG2"));
									content.add(rowModule[i]);
								}
							});
						}

						@Override
						public void started(int module, String title) {
							currentModule = module;
						}

						@Override
						public void progress(int num, int max) {
							// Example: num 37 with max 200 gives 37 / 2.0 = 18.5, rounded to 19;
							// an update is queued only when this whole percent differs from the
							// last one, so repeated calls at the same percent queue nothing.
							int p = (int) Math.round(num / (max / 100.0));
							if (percent != p) {
								percent = p;
								// The lambda uses a copy of currentModule taken here and the new
								// percent, so it shows their values at this moment. rowModule
								// is already filled because init() queued its task on the same
								// thread earlier.
								final int module = currentModule;
								EventQueue.invokeLater(() -> rowModule[module].setText("Module " + (module + 1) + ": " + p + "%"));
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					EventQueue.invokeLater(() -> showDialogLeadingBack("Loading Modules",
							"Failed loading modules from " + device.getName() + ": " + e.getMessage()));
					// Stops here so no applet is created after a failed load.
					return;
				}

				EventQueue.invokeLater(() -> {
					try {
						// Runs on the event thread because the applet is then placed into the
						// Swing content pane.
						Applet originalApplet = productLoader.createApplet(location);

						// applet was null -> starting failed
						if (originalApplet == null) {
							showDialogLeadingBack("Starting Software",
									"Failed starting software from " + device.getName() + ": Could not create applet");
							return;
						}

						// Setting system properties
						char[] decrypted = device.decrypt(device.getEpString());
						// A null or empty decrypted value leaves the property unset; the char
						// array is wiped right after the String is built from it.
						if (decrypted != null && decrypted.length > 0)
							System.setProperty("starter.ep_string", new String(decrypted));
						PasswordUtils.clear(decrypted);
						decrypted = device.decrypt(device.getAdminPass());
						if (decrypted != null && decrypted.length > 0)
							System.setProperty("starter.admin_passwd", new String(decrypted));
						PasswordUtils.clear(decrypted);

						// Replaces the starter's content with the applet, then revalidates and
						// repaints so the new layout shows before init and start run.
						starter.getContentPane().removeAll();
						starter.getContentPane().add(originalApplet, BorderLayout.CENTER);
						starter.getContentPane().revalidate();
						starter.getContentPane().repaint();
						originalApplet.init();
						originalApplet.start();
						// Runs off the event thread because it sleeps in a loop; each check calls
						// getMainFrame through reflection, every 100 ms.
						new Thread(() -> {
							try {
								// Wait for main window
								final Method getter = originalApplet.getClass().getMethod("getMainFrame", new Class[0]);
								do {
									Thread.sleep(100);
								} while (!((Frame) getter.invoke(originalApplet)).isVisible());

								EventQueue.invokeLater(() -> {
									BtStarter.getInstance().setVisible(false);
									BtStarter.getInstance().getMulticastThread().interrupt();
									StarterPreferences.getInstance().getRememberedDevicePool().stopUpdates();
								});
								
							} catch (NoSuchMethodException ex) {
								// Applets without main frame: hide the starter right away
								EventQueue.invokeLater(() -> {
									BtStarter.getInstance().setVisible(false);
									BtStarter.getInstance().getMulticastThread().interrupt();
									StarterPreferences.getInstance().getRememberedDevicePool().stopUpdates();
								});
							} catch (InterruptedException ex) {
								ex.printStackTrace();
								Thread.currentThread().interrupt();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}).start();
						// The device is remembered as soon as the watcher thread starts, without
						// waiting for the main frame to appear.
						StarterPreferences.getInstance().getRememberedDevicePool().addDevice(device, !device.isVirtualDevice());

					} catch (ReflectiveOperationException e1) {
						e1.printStackTrace();
						showDialogLeadingBack("Starting Software",
								"Failed starting software from " + device.getName() + ": " + e1.getMessage());
					}
				});
			}
		};
		t.start();
	}
}
