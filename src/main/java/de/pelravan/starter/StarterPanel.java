package de.pelravan.starter;

import de.pelravan.starter.gui.Header;
import de.pelravan.starter.gui.panels.AbstractPanel;
import de.pelravan.starter.gui.panels.PanelAbout;
import de.pelravan.starter.gui.panels.PanelAddDevice;
import de.pelravan.starter.gui.panels.PanelAutostart;
import de.pelravan.starter.gui.panels.PanelDevice;
import de.pelravan.starter.gui.panels.PanelDeviceAutostart;
import de.pelravan.starter.gui.panels.PanelDeviceCredentials;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelDeviceLogin;
import de.pelravan.starter.gui.panels.PanelDeviceSettings;
import de.pelravan.starter.gui.panels.PanelDeviceTest;
import de.pelravan.starter.gui.panels.PanelDiscovery;
import de.pelravan.starter.gui.panels.PanelIntro;
import de.pelravan.starter.gui.panels.PanelNews;
import de.pelravan.starter.gui.panels.PanelSettings;
import de.pelravan.starter.gui.panels.PanelStartApplet;
import de.pelravan.starter.gui.panels.PanelVirtualDeviceConfig;
import de.pelravan.starter.utils.NewsAndBlogAdapter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Header above a CardLayout of panels keyed by PANEL_KEY, plus a history stack for the back
 * button.
 */
public class StarterPanel extends JPanel {

	public static final int ROW_HEIGHT = 45;
	public static final int INDENTATION = 25;

	/**
	 * Static, but assigned by every constructor; an icon stays null if its image cannot be read.
	 */
	public static Icon ICON_ARROW;
	public static Icon ICON_OK;
	public static Icon ICON_ERROR;
	public static Icon ICON_LOCK;

	public static Image BACKGROUND_TITLE;

	private JPanel content;
	private Header header;

	private HashMap<String, AbstractPanel> panels = new HashMap<String, AbstractPanel>();
	private ArrayList<NavInfo> navigation = new ArrayList<>();

	public StarterPanel() {

		try {
			Image arrow = ImageIO.read(getClass().getResource("/de/pelravan/starter/gfx/arrow.png"));

			// Scales to 22 px high keeping the aspect ratio; the expression equals 22*w/h, so a
			// 64x32 image gets width 44, truncated by the cast.
			int width = (int) ((arrow.getWidth(this) / 100.0) * (22.0 / (arrow.getHeight(this) / 100.0)));
			Image arrow2 = arrow.getScaledInstance(width, 22, Image.SCALE_SMOOTH);
			ICON_ARROW = new ImageIcon(arrow2);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			Image ok = ImageIO.read(getClass().getResource("/de/pelravan/starter/gfx/ok.png"));
			int width = (int) ((ok.getWidth(this) / 100.0) * (22.0 / (ok.getHeight(this) / 100.0)));
			Image ok2 = ok.getScaledInstance(width, 22, Image.SCALE_SMOOTH);
			ICON_OK = new ImageIcon(ok2);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			Image error = ImageIO.read(getClass().getResource("/de/pelravan/starter/gfx/error.png"));
			int width = (int) ((error.getWidth(this) / 100.0) * (22.0 / (error.getHeight(this) / 100.0)));
			Image error2 = error.getScaledInstance(width, 22, Image.SCALE_SMOOTH);
			ICON_ERROR = new ImageIcon(error2);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			Image lock = ImageIO.read(getClass().getResource("/de/pelravan/starter/gfx/lock.png"));
			int width = (int) ((lock.getWidth(this) / 100.0) * (22.0 / (lock.getHeight(this) / 100.0)));
			Image lock2 = lock.getScaledInstance(width, 22, Image.SCALE_SMOOTH);
			ICON_LOCK = new ImageIcon(lock2);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			BACKGROUND_TITLE = ImageIO.read(getClass().getResource("/de/pelravan/starter/gfx/banner.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The update runs on its own thread so this constructor does not wait for it.
		if (Branding.isTrue("SHOW_NEWS")) {
			new Thread() {
				public void run() {
					NewsAndBlogAdapter.getInstance().update();
				}
			}.start();
		}

		header = new Header(this);

		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);

		panels.put(PanelAutostart.PANEL_KEY, new PanelAutostart(this));
		panels.put(PanelIntro.PANEL_KEY, new PanelIntro(this));
		panels.put(PanelDiscovery.PANEL_KEY, new PanelDiscovery(this));
		panels.put(PanelAddDevice.PANEL_KEY, new PanelAddDevice(this));
		panels.put(PanelDevice.PANEL_KEY, new PanelDevice(this));
		panels.put(PanelDeviceDetails.PANEL_KEY, new PanelDeviceDetails(this));
		panels.put(PanelSettings.PANEL_KEY, new PanelSettings(this));
		panels.put(PanelAbout.PANEL_KEY, new PanelAbout(this));
		// PanelNews exists only with SHOW_NEWS; showCard with a key that was never registered
		// throws NullPointerException.
		if (Branding.isTrue("SHOW_NEWS")) {
			panels.put(PanelNews.PANEL_KEY, new PanelNews(this));
		}
		panels.put(PanelStartApplet.PANEL_KEY, new PanelStartApplet(this));
		panels.put(PanelDeviceSettings.PANEL_KEY, new PanelDeviceSettings(this));
		panels.put(PanelDeviceCredentials.PANEL_KEY, new PanelDeviceCredentials(this));
		panels.put(PanelDeviceLogin.PANEL_KEY, new PanelDeviceLogin(this));
		panels.put(PanelDeviceTest.PANEL_KEY, new PanelDeviceTest(this));
		panels.put(PanelDeviceAutostart.PANEL_KEY, new PanelDeviceAutostart(this));

		if (Branding.isTrue("VIRTUAL_DEVICE_AVAILABLE")) {
			panels.put(PanelVirtualDeviceConfig.PANEL_KEY, new PanelVirtualDeviceConfig(this));
		}

		content = new JPanel();
		content.setLayout(new CardLayout());

		// HashMap order is undefined, so card order is arbitrary; the visible card is set only by
		// showCard.
		for (String key : panels.keySet()) {
			content.add(panels.get(key), key);
		}

		add(content, BorderLayout.CENTER);
		showCard(PanelIntro.PANEL_KEY);
		// The intro card is not kept as history; going back from the first card takes the
		// empty-history path to intro.
		navigation.clear();
	}

	/**
	 * Every call pushes an entry, even for the card already shown. The back button is off on
	 * intro, start applet and autostart.
	 */
	public void showCard(String key, Object... info) {
		NavInfo navInfo = new NavInfo();
		navInfo.card = key;
		navInfo.info = info;

		navigation.add(navInfo);

		panels.get(key).showInfo(info);
		((CardLayout) content.getLayout()).show(content, key);

		header.setBackButtonActive(!(PanelIntro.PANEL_KEY.equals(key) || PanelStartApplet.PANEL_KEY.equals(key)
				|| PanelAutostart.PANEL_KEY.equals(key)));
	}

	/**
	 * Pops the current entry and re-shows the previous card with its saved info, calling showInfo
	 * again. An empty history does nothing.
	 */
	public void showPreviousCard() {
		if (navigation.size() == 0) {
			return;
		}

		navigation.remove(navigation.size() - 1);
		if (navigation.size() == 0) {
			((CardLayout) content.getLayout()).show(content, PanelIntro.PANEL_KEY);
			panels.get(PanelIntro.PANEL_KEY).showInfo();
			header.setBackButtonActive(false);
		} else {
			NavInfo navInfo = navigation.get(navigation.size() - 1);

			panels.get(navInfo.card).showInfo(navInfo.info);
			((CardLayout) content.getLayout()).show(content, navInfo.card);
			header.setBackButtonActive(true);
		}
	}

	public AbstractPanel getCard(String key) {
		return panels.get(key);
	}

	/**
	 * One history entry: card key and the arguments it was shown with.
	 */
	class NavInfo {
		String card;
		Object[] info;
	}
}
