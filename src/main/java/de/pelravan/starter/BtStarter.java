/*
 * Builds the starter's single main window and keeps the state that the rest of the program reaches
 * through getInstance and the static fields. The window holds a StarterPanel, a mask and a modal
 * dialog inside a JLayeredPane at layers 1, 2 and 3, so a dialog covers the panels and blocks
 * clicks on them until hideDialog removes it. The GDPR dialog is created only when first needed
 * and sits at layer 2. main applies the saved locale before it builds the window, because the
 * constructor reads res for the frame title. The constructor also reads a version string, starts a
 * multicast thread and swaps every Swing default font for the branded one before any component
 * exists.
 */
package de.pelravan.starter;

import de.pelravan.globals.InspectableCookieManager;
import de.pelravan.starter.gui.GdprModal;
import de.pelravan.starter.gui.LocaleSelectContentRow.SUPPORTED_LOCALES;
import de.pelravan.starter.gui.Modal;
import de.pelravan.starter.gui.panels.PanelAutostart;
import de.pelravan.starter.gui.panels.params.AutostartPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.utils.logging.Logging;
import de.evbelor.net.mcast.MulticastThread;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class BtStarter extends JFrame {

	/**
	 * Loaded when the class is initialized, with the JVM default locale of that moment; main may
	 * replace it with a bundle for the saved locale, and getString always reads the current value.
	 */
	public static ResourceBundle res = ResourceBundle.getBundle("de/pelravan/starter/language/Messages",
			Locale.getDefault());

	/**
	 * The default cookie handler of this JVM, so that a device's login cookie can be looked up.
	 */
	public static final InspectableCookieManager COOKIE_MANAGER = new InspectableCookieManager();

	static {
		// Runs when the class is initialized, so the handler is in place before main or the
		// constructor runs.
		CookieHandler.setDefault(COOKIE_MANAGER);
	}

	/**
	 * Set by the constructor, so getInstance returns null until a window has been built.
	 */
	private static BtStarter INSTANCE;

	/**
	 * Becomes "unknown" if the resource is absent, but stays null if reading throws or the
	 * resource has no first line.
	 */
	public static String VERSION = null;

	private JLayeredPane layered;
	private StarterPanel starterPanel;
	private JPanel mask;
	private Modal dialog;
	private GdprModal gdprDialog;

	private MulticastThread multicastThread;

	/**
	 * Holds the original UIManager fonts under their UIManager keys, filled by loadFont, so that
	 * restoreFonts can put them back.
	 */
	private HashMap<Object, Object> backupFonts = new HashMap<>();

	public BtStarter() {
		super(res.getString("starter.window_title"));
		// Set before the multicast thread is created, because this property only has effect if it
		// is read before the networking classes initialize.
		System.setProperty("java.net.preferIPv4Stack", "true");

		URL img = getClass().getClassLoader().getResource("de/pelravan/starter/gfx/icon_128x128.png");
		setIconImage(Toolkit.getDefaultToolkit().createImage(img));
		INSTANCE = this;

		try {
			InputStream separateRevNumber = getClass().getClassLoader().getResourceAsStream("VERSION");
			if (separateRevNumber == null) {
				VERSION = "unknown";
			} else {
				VERSION = new BufferedReader(new InputStreamReader(separateRevNumber)).readLine();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		multicastThread = new MulticastThread(MulticastThread.DEFAULT_GROUP_ADDRESS, 1735, (short) 64, true);
		multicastThread.start();

		// Must run before any component is built, because Swing components take their fonts from
		// the UIManager defaults when they are created.
		loadFont();

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container contentPane = getContentPane();

		layered = new JLayeredPane();
		starterPanel = new StarterPanel();

		contentPane.setLayout(new BorderLayout());
		contentPane.add(layered, BorderLayout.CENTER);
		// The panel sits on layer 1, so the mask (2) and the dialog (3) paint above it.
		layered.add(starterPanel, new Integer(1));

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowStateChanged(WindowEvent e) {
				System.out.println("window state changed");
			}
		});

		// JLayeredPane has no layout manager, so its children must be sized by hand on every
		// resize. The dialog is centred on an assumed width of 300 and placed at 30 % of the
		// height: for a 400×560 content pane it lands at x = 50, y = 168.
		contentPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				starterPanel.setSize(contentPane.getSize());
				mask.setSize(contentPane.getSize());
				if (gdprDialog != null) {
					gdprDialog.setSize(contentPane.getSize());
				}
				dialog.setLocation((contentPane.getWidth() - 300) / 2, (int) (contentPane.getHeight() * 0.3));
				contentPane.revalidate();
			}
		});

		// Fills the whole content area with DIALOG_BG; setOpaque(false) lets the panel below show
		// through wherever that colour is translucent.
		mask = new JPanel() {

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(Branding.COLORS.get("DIALOG_BG"));
				g.fillRect(0, 0, contentPane.getWidth(), contentPane.getHeight());
			}
		};

		// swallows mouse events so nothing below the mask can be clicked
		mask.addMouseListener(new MouseAdapter() {
		});
		mask.setOpaque(false);

		dialog = new Modal();

		// Runs before the autostart devices are read, so that the list reflects the refreshed
		// pool.
		StarterPreferences.getInstance().getRememberedDevicePool().updateDevices();
		setSize(400, 600);
		setLocationRelativeTo(null);

		Device[] autostartDevices = StarterPreferences.getInstance().getRememberedDevicePool().getAutostartDevices();
		if (autostartDevices.length > 0) {
			// Shows the autostart card in place of the intro card and adds one history entry when
			// any remembered device is marked for autostart.
			starterPanel.showCard(PanelAutostart.class, new AutostartPanelParameters(autostartDevices));
		}

		setVisible(true);
		contentPane.revalidate();
		contentPane.repaint();
	}

	public MulticastThread getMulticastThread() {
		return multicastThread;
	}

	/**
	 * A null action passes no actions, so the other overload supplies a single OK button that only
	 * closes the dialog.
	 */
	public void showDialog(String title, String text, Action action) {
		if (action == null) {
			showDialog(title, text, false, null, -1);
			return;
		}
		showDialog(title, text, false, new Action[] { action }, -1);
	}

	/**
	 * Each action is wrapped so that any button first closes the dialog and then runs its action.
	 * With textInput, the action gets a new event whose command string is the dialog's text. A
	 * null entry becomes an "OK" button that only closes the dialog, and column is passed through
	 * to Modal.show unchanged.
	 */
	public void showDialog(String title, String text, final boolean textInput, Action[] actions, int column) {
		if (actions == null || actions.length == 0) {
			AbstractAction fallback = new AbstractAction("OK") {

				@Override
				public void actionPerformed(ActionEvent e) {
				}
			};
			actions = new Action[] { fallback };
		}

		AbstractAction[] wrappedActions = new AbstractAction[actions.length];
		for (int idx = 0; idx < actions.length; idx++) {
			final Action action = actions[idx];

			String name = "OK";
			if (action != null && action.getValue(Action.NAME) != null) {
				name = action.getValue(Action.NAME).toString();
			}

			wrappedActions[idx] = new AbstractAction(name) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Hiding first matters: if the action opens another dialog, hiding it
					// afterwards would remove the new mask and dialog.
					hideDialog();
					if (action != null) {
						if (textInput) {
							action.actionPerformed(
									new ActionEvent(e.getSource(), e.getID(), dialog.getText()));
						} else {
							action.actionPerformed(e);
						}
					}

				}
			};
		}

		dialog.show(title, text, textInput, wrappedActions, column);

		// Container.add detaches a component from its current parent first, so repeated calls
		// never add the mask or the dialog twice.
		layered.add(mask, new Integer(2));
		layered.add(dialog, new Integer(3));
	}

	/**
	 * Closes any open dialog, then shows the text with a single OK button.
	 */
	public void showDialog(String title, String text) {

		if (dialog.isVisible()) {
			hideDialog();
		}

		showDialog(title, text, null);
	}

	/**
	 * The wrapped callback removes the GDPR view before the caller's callback runs; a null
	 * callback is allowed. Any ordinary dialog is closed, and the view is sized to the whole frame
	 * here and to the content pane on each resize.
	 */
	public void showGdprDialog(GdprModal.GdprCallback callback) {

		GdprModal.GdprCallback cb = new GdprModal.GdprCallback() {

			@Override
			public void closed(boolean acceptNews) {
				hideGdprDialog();
				if (callback != null) {
					callback.closed(acceptNews);
				}

			}

		};
		getGdprDialog().show(cb);
		hideDialog();
		getGdprDialog().getGui().setSize(getSize());

		layered.add(getGdprDialog().getGui(), new Integer(2));

		// briefly enlarge the window and restore its size to force a relayout
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The size is captured before the window is enlarged by 10 pixels; the nested
				// runnable restores exactly this value one event later.
				Dimension size = getSize();
				setSize(new Dimension(size.width, size.height + 10));
				invalidate();
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						setSize(size);
					}
				});
			}
		});
	}

	public void hideGdprDialog() {
		layered.remove(getGdprDialog().getGui());
		layered.repaint();
	}

	public void hideDialog() {
		layered.remove(mask);
		layered.remove(dialog);
		layered.repaint();
	}

	public static BtStarter getInstance() {
		return INSTANCE;
	}

	public static String getVersion() {

		// Returns the title from the bundle followed by the version string, or just "unknown" when
		// no version was read.
		if (VERSION == null) {
			return "unknown";
		}

		return res.getString("starter.title") + " " + VERSION;
	}

	/**
	 * A font that cannot be read or parsed is only logged; the UIManager defaults are replaced
	 * even then. Every FontUIResource default becomes plain 16 pt in the FONT family, and the
	 * original is stored in backupFonts first.
	 */
	private void loadFont() {
		try {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			ge.registerFont(
					Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream(Branding.PROPERTIES.get("FONT_TTF"))));
		} catch (final IOException br) {
			br.printStackTrace();
		} catch (final FontFormatException br) {
			br.printStackTrace();
		}

		Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value != null && value instanceof FontUIResource) {
				backupFonts.put(key, value);
				UIManager.put(key, new FontUIResource(Branding.PROPERTIES.get("FONT"), Font.PLAIN, 16));
			}
		}
	}

	/**
	 * Only components created or refreshed afterwards pick up the restored fonts.
	 */
	public void restoreFonts() {
		for (Map.Entry<Object, Object> entry : backupFonts.entrySet()) {
			UIManager.put(entry.getKey(), entry.getValue());
		}
	}

	public void exitProgram() {
		System.exit(0);
	}

	/**
	 * Resolves to the CACHE_DIR entry inside the system temp directory; it does not create the
	 * directory.
	 */
	public static File getTempDir() {
		return Paths.get(System.getProperty("java.io.tmpdir"), Branding.PROPERTIES.get("CACHE_DIR")).toFile();
	}

	/**
	 * The system properties are set before any window exists, so AWT reads them when it starts.
	 */
	public static void main(String[] args) {
		Logging.initLogging();
		System.setProperty("awt.useSystemAAFontSettings", "on");
		System.setProperty("swing.aatext", "true");
		// A V1 applet runs in this JVM and asks for its close page by a javascript: URL
		// (sun.net.www.protocol.javascript.Handler).
		System.setProperty("java.protocol.handler.pkgs", "sun.net.www.protocol");

		// The language chosen in the settings applies from this start on.
		SUPPORTED_LOCALES.fromOrdinal(StarterPreferences.getInstance().getSettings().getLocaleOrdinal())
				.ifPresent(locale -> {
					Locale.setDefault(locale.getLocale());
					// The bundle is reloaded because it was loaded at class initialization with
					// the previous default locale; if no saved locale matches, that earlier bundle
					// stays.
					res = ResourceBundle.getBundle("de/pelravan/starter/language/Messages", Locale.getDefault());
				});

		new BtStarter();

	}

	/**
	 * A missing key is printed to stdout, and the key itself is returned as the text, so the UI
	 * shows the key rather than failing.
	 */
	public static String getString(String key) {
		try {
			return res.getString(key);
		} catch (MissingResourceException e) {
			System.out.println("missing i18n: " + e.getKey());
			return key;
		}
	}

	private GdprModal getGdprDialog() {
		if (gdprDialog == null) {
			gdprDialog = new GdprModal();
		}
		return gdprDialog;
	}

}
