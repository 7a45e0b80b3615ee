/*
 * Loads an applet's modules through a ProductLoader on a background thread and shows one progress
 * row per module. It then builds the applet on the event thread and puts it into the launcher
 * window. Any failure while loading or starting ends in a dialog whose OK button exits with status
 * 1. Once a started applet shows its main frame, closing that frame exits the JVM and the launcher
 * window is hidden.
 */
package de.pelravan.starter.applets;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtAppletLauncher;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.AbstractPanel;
import de.pelravan.starter.gui.panels.params.AppletLoadPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.PasswordUtils;
import de.pelravan.starter.utils.ProgressListener;
import de.pelravan.starter.versions.ProductLoader;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

public class AppletLoadPanel extends AbstractPanel<AppletLoadPanelParameters> {

	private ContentRow[] rowModule;

	public AppletLoadPanel(StarterPanel control) {
		super(control);
		init();
	}

	/**
	 * Throws IllegalArgumentException when the device, the loader or the HTML path is missing.
	 */
	@Override
	public void showInfo(AppletLoadPanelParameters params) {
		startApplet(
				params.getDevice().orElseThrow(() -> new IllegalArgumentException("Device is required")),
				params.getProductLoader().orElseThrow(() -> new IllegalArgumentException("ProductLoader is required")),
				params.getHtmlPath().orElseThrow(() -> new IllegalArgumentException("HTML path is required"))
		);
	}

	private void startApplet(final Device dev, final ProductLoader ploader, final String htmlPath) {

		final BtAppletLauncher launcher = BtAppletLauncher.getInstance();

		// Loading runs on its own thread so the event thread stays free to paint progress; all
		// Swing changes are posted back with invokeLater.
		Thread t = new Thread() {

			@Override
			public void run() {

				String loaded;
				try {
					loaded = ploader.load(htmlPath, new ProgressListener() {

						int currentModule;

						int percent = -1;

						@Override
						public void init(final int modules) {
							EventQueue.invokeLater(() -> {
								rowModule = new ContentRow[modules];

								for (int n = 0; n < modules; ++n) {

									rowModule[n] = new ContentRow("Module " + (n + 1) + ": 0%", 1, Branding.COLORS.get("FG2"));

									content.add(rowModule[n]);
								}
							});
						}

						@Override
						public void started(int moduleNum, String path) {
							currentModule = moduleNum;
						}

						@Override
						public void progress(int current, int max) {

							// current is divided by one percent of max and rounded. For example,
							// current 50 and max 200 give 50 / 2.0 = 25%.
							int p = (int) Math.round(current / ((double) max / 100));

							// An update is posted only when the whole percentage changes, so the
							// event queue is not flooded.
							if (percent != p) {
								percent = p;

								final int module = currentModule;

								EventQueue.invokeLater(() -> {
									// Rows are created by the runnable posted in init, which the
									// event queue runs before this one. The module is copied
									// when the update is posted.
									rowModule[module].setText("Module " + (module + 1) + ": " + p + "%");
								});
							}
						}
					});

				} catch (IOException e) {
					e.printStackTrace();

					EventQueue.invokeLater(() -> {
						launcher.showDialog("Loading Modules", "Failed loading modules from " + dev.getName() + ": " + e.getMessage(), new AbstractAction("OK") {

							@Override
							public void actionPerformed(ActionEvent e) {
								System.exit(1);
							}
						});
					});

					return;
				}

				final String loadedX = loaded;

				EventQueue.invokeLater(() -> {
					try {
						Applet applet = ploader.createApplet(loadedX);

						// Both decrypted values are passed on as system properties only when they
						// are not empty. Each char array is cleared right after use, while the
						// String copies stay in the properties.
						char[] passwd = dev.decrypt(dev.getEpString());

						if (passwd != null && passwd.length > 0) {
							System.setProperty("starter.ep_string", new String(passwd));
						}

						PasswordUtils.clear(passwd);

						passwd = dev.decrypt(dev.getAdminPass());

						if (passwd != null && passwd.length > 0) {
							System.setProperty("starter.admin_passwd", new String(passwd));
						}

						PasswordUtils.clear(passwd);

						// replace the launcher content with the applet
						launcher.getContentPane().removeAll();
						launcher.getContentPane().add(applet, BorderLayout.CENTER);
						launcher.getContentPane().revalidate();
						launcher.getContentPane().repaint();

						applet.init();
						applet.start();

						// now fetch frame (of editor) to implement window-listener that closes (terminates) launcher
						new Thread(() -> {
							try {

								Method mtd = applet.getClass().getMethod("getMainFrame");

								Frame fmain;
								do {
									Thread.sleep(100L);

									fmain = (Frame) mtd.invoke(applet);
								} while (!fmain.isVisible());

								fmain.addWindowListener(new WindowAdapter() {
									@Override
									public void windowClosed(WindowEvent e) {
										System.exit(0);
									}
								});

								EventQueue.invokeLater(() -> launcher.setVisible(false));

							} catch (NoSuchMethodException e) {
								e.printStackTrace();
								EventQueue.invokeLater(() -> launcher.setVisible(false));
							} catch (InterruptedException e) {
								System.out.println("Interrupted");
								Thread.currentThread().interrupt();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}).start();

					} catch (Exception e) {
						e.printStackTrace();

						launcher.showDialog("Starting Software", "Failed starting software from " + dev.getName() + ": " + e.getMessage(), new AbstractAction("OK") {

							@Override
							public void actionPerformed(ActionEvent e) {
								System.exit(1);
							}
						});
					}
				});
			}
		};
		t.start();
	}
}
