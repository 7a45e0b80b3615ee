/*
 * Holds every screen of the starter in a CardLayout under a Header and records a navigation
 * history of card keys, each with the parameters it was shown with. showCard appends an entry,
 * fills the card through showInfo and switches to it. showPreviousCard drops the last entry and
 * shows the one before it again, or falls back to a fresh intro card. Cards must be registered
 * before the constructor builds content, since only cards in the map at that moment join the
 * layout. The constructor calls the image getters up front, so the static images are usually
 * loaded before any card needs them.
 */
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
import de.pelravan.starter.gui.panels.params.AbstractPanelParameters;
import de.pelravan.starter.gui.panels.params.IntroPanelParameters;
import de.pelravan.starter.utils.NewsAndBlogAdapter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Header above a CardLayout of panels keyed by their class (AbstractPanel.getKey), plus a history
 * stack for the back button.
 */
public class StarterPanel extends JPanel {

	public static final int ROW_HEIGHT = 45;
	public static final int INDENTATION = 25;

	/**
	 * Static and loaded once, on the first call of its getter; an icon stays null if its image
	 * cannot be read.
	 */
	public static Icon ICON_ARROW;
	public static Icon ICON_OK;
	public static Icon ICON_ERROR;
	public static Icon ICON_LOCK;

	/**
	 * Loaded lazily by getBackgroundTitle like the icons.
	 */
	public static Image BACKGROUND_TITLE;

	protected JPanel content;
	private Header header;

	/**
	 * Keyed by AbstractPanel.getKey, so registering a second panel with the same key replaces the
	 * first.
	 */
	protected Map<String, AbstractPanel<?>> panels = new HashMap<>();
	/**
	 * The last element is the card now shown; an empty list means the intro card is the base.
	 */
	private ArrayList<NavInfo> navigation = new ArrayList<>();

	/**
	 * Builds nothing: for a subclass that registers its own cards.
	 */
	protected StarterPanel(boolean bare) {
	}

	public StarterPanel() {
		getIconArrow();
		getIconOk();
		getIconError();
		getIconLock();
		getBackgroundTitle();

		if (Branding.isTrue("SHOW_NEWS")) {
			// Runs the news update on its own thread so that building the panel does not wait for
			// it.
			new Thread() {
				public void run() {
					NewsAndBlogAdapter.getInstance().update();
				}
			}.start();
		}

		header = new Header(this);

		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);

		registerPanel(new PanelAutostart(this));
		registerPanel(new PanelIntro(this));
		registerPanel(new PanelDiscovery(this));
		registerPanel(new PanelAddDevice(this));
		registerPanel(new PanelDevice(this));
		registerPanel(new PanelDeviceDetails(this));
		registerPanel(new PanelSettings(this));
		registerPanel(new PanelAbout(this));
		// PanelNews exists only with SHOW_NEWS; showCard with a card that was never registered
		// throws NullPointerException.
		if (Branding.isTrue("SHOW_NEWS")) {
			registerPanel(new PanelNews(this));
		}
		registerPanel(new PanelStartApplet(this));
		registerPanel(new PanelDeviceSettings(this));
		registerPanel(new PanelDeviceCredentials(this));
		registerPanel(new PanelDeviceLogin(this));
		registerPanel(new PanelDeviceTest(this));
		registerPanel(new PanelDeviceAutostart(this));

		if (Branding.isTrue("VIRTUAL_DEVICE_AVAILABLE")) {
			registerPanel(new PanelVirtualDeviceConfig(this));
		}

		content = new JPanel();
		content.setLayout(new CardLayout());

		// Cards join the layout in HashMap order, which does not matter because showCard picks the
		// visible card right after.
		for (String key : panels.keySet()) {
			content.add(panels.get(key), key);
		}

		add(content, BorderLayout.CENTER);
		showCard(PanelIntro.class, new IntroPanelParameters());
		// showCard added an entry for the intro card; clearing the list makes the intro card the
		// base rather than a history entry.
		navigation.clear();
	}

	/**
	 * Has effect on the layout only before the constructor builds content; later registrations
	 * reach the map but not the CardLayout.
	 */
	protected void registerPanel(AbstractPanel<?> panel) {
		panels.put(AbstractPanel.getKey(panel), panel);
	}

	/**
	 * The back button is disabled for the intro, start-applet and autostart cards, which act as
	 * starting points.
	 */
	public <T extends AbstractPanel<F>, F extends AbstractPanelParameters> void showCard(Class<T> clazz, F params) {
		NavInfo navInfo = new NavInfo();
		navInfo.card = AbstractPanel.getKey(clazz);
		navInfo.info = params;

		navigation.add(navInfo);

		// showInfo runs before the card is made visible, so it appears already filled with the new
		// parameters.
		getCard(clazz).showInfo(params);
		((CardLayout) content.getLayout()).show(content, navInfo.card);

		header.setBackButtonActive(!(clazz == PanelIntro.class || clazz == PanelStartApplet.class
				|| clazz == PanelAutostart.class));
	}

	/**
	 * Pops the current entry and re-shows the previous card with its saved parameters, calling
	 * showInfo again. An empty history does nothing.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void showPreviousCard() {
		if (navigation.size() == 0) {
			return;
		}

		// Example: with history [Discovery, AddDevice], AddDevice is popped and Discovery is shown
		// again with its saved parameters, with back enabled. With history [Discovery], the list
		// empties, the intro card is shown with new parameters, and back is disabled.
		navigation.remove(navigation.size() - 1);
		if (navigation.size() == 0) {
			((CardLayout) content.getLayout()).show(content, AbstractPanel.getKey(PanelIntro.class));
			getCard(PanelIntro.class).showInfo(new IntroPanelParameters());
			header.setBackButtonActive(false);
		} else {
			NavInfo navInfo = navigation.get(navigation.size() - 1);

			((AbstractPanel) panels.get(navInfo.card)).showInfo(navInfo.info);
			((CardLayout) content.getLayout()).show(content, navInfo.card);
			header.setBackButtonActive(true);
		}
	}

	/**
	 * Returns null for a class that was never registered; Class.cast throws ClassCastException if
	 * the key maps to a panel of another class.
	 */
	public <T extends AbstractPanel<?>> T getCard(Class<T> clazz) {
		return clazz.cast(panels.get(AbstractPanel.getKey(clazz)));
	}

	/**
	 * Drops the card's entries from the history, so going back skips it; the card itself stays
	 * registered and can be shown again.
	 */
	public void removeCard(Class<? extends AbstractPanel<?>> clazz) {
		// Entries are matched by comparing their stored card key with the class's simple name.
		navigation.removeIf(navInfo -> navInfo.card.equals(clazz.getSimpleName()));
	}

	public void blockDeviceLogin() {
		getCard(PanelDeviceLogin.class).blockLogin();
	}

	public static Icon getIconArrow() {
		if (ICON_ARROW == null) {
			ICON_ARROW = loadIcon("arrow.png");
		}
		return ICON_ARROW;
	}

	public static Icon getIconOk() {
		if (ICON_OK == null) {
			ICON_OK = loadIcon("ok.png");
		}
		return ICON_OK;
	}

	public static Icon getIconError() {
		if (ICON_ERROR == null) {
			ICON_ERROR = loadIcon("error.png");
		}
		return ICON_ERROR;
	}

	public static Icon getIconLock() {
		if (ICON_LOCK == null) {
			ICON_LOCK = loadIcon("lock.png");
		}
		return ICON_LOCK;
	}

	public static Image getBackgroundTitle() {
		if (BACKGROUND_TITLE == null) {
			try {
				// A failed read is only logged; the field stays null, so the next call tries
				// again.
				BACKGROUND_TITLE = ImageIO.read(StarterPanel.class.getResource("/de/pelravan/starter/gfx/banner.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return BACKGROUND_TITLE;
	}

	private static Icon loadIcon(String name) {
		try {
			Image image = ImageIO.read(StarterPanel.class.getResource("/de/pelravan/starter/gfx/" + name));

			// Scales the image to a height of 22 pixels and keeps its aspect ratio, because the
			// expression reduces to width × 22 / height: a 60×30 image becomes 44×22, and a 44×44
			// image becomes 22×22.
			int width = (int) ((image.getWidth(null) / 100.0) * (22.0 / (image.getHeight(null) / 100.0)));
			return new ImageIcon(image.getScaledInstance(width, 22, Image.SCALE_SMOOTH));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * One history entry: card key and the parameters it was shown with.
	 */
	class NavInfo {
		/**
		 * A key as produced by AbstractPanel.getKey, which showPreviousCard uses to look up the
		 * panel.
		 */
		String card;
		/**
		 * Stored so that showPreviousCard can call showInfo again with the same values.
		 */
		AbstractPanelParameters info;
	}
}
