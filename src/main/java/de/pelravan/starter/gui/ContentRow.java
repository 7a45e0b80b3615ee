package de.pelravan.starter.gui;

import de.pelravan.starter.Branding;
import de.pelravan.starter.StarterPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContentRow extends JPanel {

	protected MouseListener listener;
	protected JLabel label;
	protected JLabel icon;

	public ContentRow(final String text, final MouseListener listener) {
		// This constructor uses indentation 0 and a non-null listener, so the row gets the arrow
		// icon and the hand cursor.
		this(text, 0, Branding.COLORS.get("FG1"), listener);
	}

	/**
	 * Instantiates an ContentRow with its referenced properties.
	 *
	 * @param text
	 * 	text to be displayed
	 */
	public ContentRow(final String text) {
		this(text, 0);
	}

	/**
	 * Instantiates an ContentRow with its referenced properties.
	 *
	 * @param text
	 * 	text to be displayed
	 * @param indentation
	 * 	indentation the value will be added to the default component indentation
	 */
	public ContentRow(final String text, final int indentation) {
		this(text, indentation, Branding.COLORS.get("FG1"));
	}

	public ContentRow(final String text, final int indentation, final Color fgColor) {
		// A null listener means no arrow icon, no hand cursor and no mouse listener.
		this(text, indentation, fgColor, null);
	}

	/**
	 * Instantiates an ContentRow with its referenced properties.
	 *
	 * @param text
	 * 	text to be displayed
	 * @param indentation
	 * 	indentation the value will be added to the default component indentation
	 * @param fgColor
	 * 	text color
	 * @param listener
	 * 	mouse listener which will be called as soon as something will happen on the panel
	 */
	public ContentRow(final String text, final int indentation, final Color fgColor, final MouseListener listener) {
		this(text, indentation, fgColor, listener, null);
	}

	public ContentRow(final String text, final int indentation, final Color fgColor, final MouseListener listener, final Icon icon) {
		this.listener = listener;

		setBackground(Branding.COLORS.get("BG"));
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Branding.COLORS.get("SEPARATOR")));
		// Initial size values common to all rows
		setPreferredSize(new Dimension(getPreferredSize().width, 45));
		setLayout(new BorderLayout());

		// This is registered before the label exists. Resize events only arrive after the
		// constructor has finished, so the label is set by then.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(final ComponentEvent ce) {
				// The label's own border holds the indent, so this width reaches the right edge of
				// the row. For example, indentation 1 in a 400px row gives 400 - 50 = 350.
				final int labelWidth = ContentRow.this.getWidth() - 25 * (indentation + 1);

				ContentRow.this.label.setPreferredSize(new Dimension(labelWidth, ContentRow.this.label.getPreferredSize().height));
				ContentRow.this.label.revalidate();
			}
		});

		// Label with indentation
		label = new JLabel(text);
		label.setForeground(fgColor);
		// A fully transparent matte border acts as a left indent of (indentation+1)*25 px, e.g.
		// 50px for indentation 1.
		label.setBorder(BorderFactory.createMatteBorder(0, (indentation + 1) * 25, 0, 0, new Color(0x00000000, true)));
		add(label, BorderLayout.WEST);

		// Color marker / Icon marker border (empty border)
		this.icon = new JLabel();
		// A 25px transparent right margin keeps the icon away from the row edge. It is added even
		// when there is no icon.
		this.icon.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 25, new Color(0x00000000, true)));
		add(this.icon, BorderLayout.EAST);

		if (this.listener != null) {
			this.icon.setIcon(StarterPanel.getIconArrow());

			setCursor(new Cursor(Cursor.HAND_CURSOR));
			addMouseListener(this.listener);
		}
		// An explicit icon is applied after the arrow, so it replaces the arrow when both a
		// listener and an icon are given.
		if (icon != null) {
			this.icon.setIcon(icon);
		}
	}

	/**
	 * Icon on right side of the row indicates a mouse trigger.
	 */
	public void setIcon(final Icon ico) {
		icon.setIcon(ico);
	}

	/**
	 * Icon on left side of the row.
	 */
	public void setPrefixIcon(final Icon ico) {
		label.setIcon(ico);
	}

	/**
	 * Set the row label to a new value.
	 *
	 * @param text
	 * 	label to display
	 */
	public void setText(final String text) {
		label.setText(text);
	}

	/**
	 * Set the text color of the row label.
	 */
	public void setTextColor(final Color color) {
		label.setForeground(color);
	}

}
