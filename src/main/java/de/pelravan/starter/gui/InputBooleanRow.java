/*
 * Turns a content row into a toggle switch. A click anywhere on the row flips the selected state,
 * recolors the label orange or grey, and then fires the given ActionListener with the row as the
 * event source. paint draws a short bar near the right edge in the same color as the label.
 * Calling setSelected directly updates the look but does not notify the listener.
 */
package de.pelravan.starter.gui;

import de.pelravan.starter.Branding;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class InputBooleanRow extends ContentRow {

	private final ActionListener aListener;
	private boolean selected;

	/**
	 * Creates iconless boolean row.
	 *
	 * @param text
	 * 	row text
	 * @param listener
	 * 	callback for switch
	 */
	public InputBooleanRow(final String text, final ActionListener listener) {
		// Defaults to indentation 1 and the FG2 color, matching the other input rows.
		this(text, 1, Branding.COLORS.get("FG2"), listener);
	}

	public InputBooleanRow(final String text, final int indentation, final Color txtColor, final ActionListener aListener) {
		// Passing no mouse listener to the parent means no arrow icon and no parent click handler;
		// this class adds its own.
		super(text, indentation, txtColor);
		this.aListener = aListener;

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent me) {
				// The state flips before the listener runs, so a listener that calls isSelected
				// sees the new value.
				setSelected(!isSelected());
				InputBooleanRow.this.aListener.actionPerformed(new ActionEvent(InputBooleanRow.this, 0, ""));
			}
		});
		// The icon label stays in place with its 25 px right border, which keeps the right margin.
		setIcon(null);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
		// Color-Marker changed to new color
		label.setForeground(new Color(selected ? 0xF07D00 : 0x888888));
		this.repaint();
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Paints built-in switch component.
	 */
	@Override
	public void paint(final Graphics g) {
		// Drawing after super.paint puts the bar on top of child components, not under them.
		super.paint(g);

		final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// 3px height rectangle
		final int width = 25;
		final int height = 3;
		// The bar runs from 50 px to 25 px before the right edge. For a 45 px row, y = 22 - 1 + 1
		// = 22, because integer division makes 3 / 2 equal 1.
		final int x = getWidth() - 50;
		final int y = getHeight() / 2 - height / 2 + 1;

		g2.setColor(new Color(selected ? 0xF07D00 : 0x888888));
		// An arc of 3 on a 3 px bar rounds both ends.
		g2.fillRoundRect(x, y, width, height, height, height);
	}
}
