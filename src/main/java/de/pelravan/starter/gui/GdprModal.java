/*
 * Builds a Swing panel, not a component subclass, that shows a scrollable privacy text, an accept
 * checkbox and an OK button laid out with FormLayout. The text is loaded from a classpath resource
 * whose path comes from a translated string. If reading fails, an error message is shown and the
 * checkbox is unchecked and disabled. show() resets the checkbox and stores a callback. The OK
 * button reports the checkbox state to that callback. Each widget is created lazily once by its
 * getter and reused afterwards.
 */
package de.pelravan.starter.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.utils.BlackScrollBarUI;
import de.pelravan.starter.utils.ScrollablePanel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.apache.commons.io.IOUtils;

/**
 * Panel showing the privacy policy with an accept checkbox and an OK button.
 */
public class GdprModal {

	public static final String PANEL_KEY = GdprModal.class.getName();
	/**
	 * Used as the minimum width of the message label.
	 */
	public static final int DIALOG_WIDTH = 300;

	private final JPanel gui;

	private JLabel title;
	private JLabel message;
	private JCheckBox checkbox;
	private JButton button;
	private GdprCallback callback;

	/**
	 * Builds the panel with policy text, checkbox and OK button.
	 */
	public GdprModal() {
		// Columns are 25 px margins around a growing center column of at least 100 px. Rows are 4
		// px spacers around the text (at least 150 px, growing), the checkbox (90 px) and the
		// button (65 px).
		final FormLayout layout = new FormLayout(
				"25px,100px:g,25px",
				"4px,150px:g,4px,90px,4px,65px,4px");
		final PanelBuilder builder = new PanelBuilder(layout);
		final CellConstraints cc = new CellConstraints();

		// The message is built here, before the checkbox getter below. On a read error, getMessage
		// creates the checkbox and disables it, and the next line reuses that same disabled
		// instance.
		final JScrollPane txt = createMessageScrollPane();
		builder.add(txt, cc.xy(2, 2, CellConstraints.FILL, CellConstraints.FILL));
		builder.add(getCheckbox(), cc.xy(2, 4));
		builder.add(getOK(), cc.xy(2, 6, CellConstraints.FILL, CellConstraints.DEFAULT));

		gui = builder.getPanel();
		gui.setOpaque(true);
		gui.setBackground(Branding.COLORS.get("BG"));
		// Gives the panel real bounds equal to its preferred size right away, instead of zero
		// bounds until a parent lays it out.
		gui.setSize(gui.getPreferredSize());
	}

	private JScrollPane createMessageScrollPane() {
		// Create a container panel for the content (with padding, etc.)
		final FormLayout lay = new FormLayout("20px:g", "p,0px:g");
		final ScrollablePanel scroll = new ScrollablePanel(lay);
		scroll.setScrollableWidth(ScrollablePanel.ScrollableSizeHint.FIT);
		scroll.setScrollableHeight(ScrollablePanel.ScrollableSizeHint.STRETCH);
		scroll.setBackground(Branding.COLORS.get("BG"));

		// Now add the message label to the container panel and create the final scroll pane
		new PanelBuilder(lay, scroll).add(getMessage(), new CellConstraints().xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
		final JScrollPane scrl = new JScrollPane(scroll);

		// Apply modifications to the scrollbar
		final JScrollBar bar = scrl.getVerticalScrollBar();
		bar.setBackground(Branding.COLORS.get("BG"));
		bar.setUnitIncrement(10);
		// The scroll pane lays out a vertical scrollbar by its preferred width, so the 15 px is
		// what takes effect.
		bar.setPreferredSize(new Dimension(15, Integer.MAX_VALUE));
		bar.setUI(new BlackScrollBarUI());

		// With no horizontal scrollbar, long lines cannot scroll sideways.
		scrl.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrl.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrl.setBackground(Branding.COLORS.get("BG"));
		scrl.setBorder(null);

		return scrl;
	}

	public JPanel getGui() {
		return gui;
	}

	private JButton getOK() {
		if (button == null) {
			button = new JButton("OK");
			// The font is 80% of the default size, so 12 pt becomes 9.6 pt.
			button.setFont(button.getFont().deriveFont(button.getFont().getSize() * 0.8f));
			button.setForeground(Branding.COLORS.get("HIGHLIGHT"));
			button.setBorderPainted(false);
			button.setContentAreaFilled(false);
			button.setFocusPainted(false);
			button.setCursor(new Cursor(Cursor.HAND_CURSOR));
			// The callback is read at click time, so a later show() call replaces it. Until show()
			// runs, the field is null and clicks do nothing.
			button.addActionListener(ae -> {
				if (callback != null) {
					callback.closed(getCheckbox().isSelected());
				}
			});
		}
		return button;
	}

	private JCheckBox getCheckbox() {
		if (checkbox == null) {
			checkbox = new JCheckBox(BtStarter.getString("gdpr.accept"), false);
			checkbox.setBackground(Branding.COLORS.get("BG"));
			checkbox.setForeground(Branding.COLORS.get("FG1"));
			checkbox.setBorderPainted(false);
			checkbox.setFocusPainted(false);
			checkbox.setFont(checkbox.getFont().deriveFont(checkbox.getFont().getSize() * 0.8f));
		}
		return checkbox;
	}

	private JLabel getMessage() {
		if (message == null) {
			message = new JLabel("Dialog Content", SwingConstants.CENTER);
			message.setMinimumSize(new Dimension(DIALOG_WIDTH, 67));
			message.setForeground(Branding.COLORS.get("FG1"));
			message.setFont(message.getFont().deriveFont(message.getFont().getSize() * 0.8f));
			message.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Branding.COLORS.get("BG2")));

			final String key = BtStarter.getString("gdpr.text");
			// A Class-relative resource path resolves against this class's package unless it
			// starts with '/'. If the resource is missing, the stream is null and the label keeps
			// its placeholder text without disabling the checkbox.
			try (final InputStream is = getClass().getResourceAsStream(key)) {
				if (is != null) {
					message.setText(IOUtils.toString(is, StandardCharsets.UTF_8));
				}
			} catch (final Exception e) {
				// Only exceptions thrown while opening or reading the stream land here. The
				// checkbox is disabled as well as unchecked, so the user cannot accept.
				message.setText("<html>Error reading privacy policy content. In this case a connection is not possible</html>");
				getCheckbox().setSelected(false);
				getCheckbox().setEnabled(false);
				System.err.println("Error reading GDPR policy text");
				e.printStackTrace();
			}
		}

		// Refresh label content and acquire needed size for current text.
		final Dimension currentSize = message.getSize();
		// This runs on every call, not only the first. The size grows by one pixel and then
		// shrinks by one from the value read back, so 300x67 becomes 301x68 and returns to 300x67.
		message.setSize(new Dimension(currentSize.width + 1, currentSize.height + 1));
		message.invalidate();
		message.repaint();

		final Dimension finalSize = message.getSize();
		message.setSize(new Dimension(finalSize.width - 1, finalSize.height - 1));

		return message;
	}

	private JLabel getTitle() {
		if (title == null) {
			title = new JLabel("Dialog Title", SwingConstants.CENTER);
			title.setForeground(Branding.COLORS.get("HIGHLIGHT"));
			title.setText(BtStarter.getString("gdpr.title"));
		}
		return title;
	}

	/**
	 * Resets the accept checkbox and registers the callback for the OK button.
	 */
	public void show(final GdprCallback cb) {
		// Clears any earlier acceptance each time the panel is shown. The enabled state set after
		// a read error is left unchanged.
		getCheckbox().setSelected(false);
		this.callback = cb;
	}

	public void setSize(final Dimension size) {
		final JPanel panel = getGui();
		panel.setSize(size);
	}

	public interface GdprCallback {

		/**
		 * Called if if this component was closed and returns immediately the agreement state.
		 *
		 * @param isAccepted
		 * 	true if user has agreed
		 */
		void closed(boolean isAccepted);
	}
}
