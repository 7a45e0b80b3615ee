/*
 * Draws the starter's header: a large title label over a separator-colored fill and a background
 * image, plus a "back" hint when enabled. A click anywhere on the header calls the owner's
 * showPreviousCard, but only while the back flag is set. setBackButtonActive sets that flag,
 * changes the cursor and repaints, so the hint and the click behavior always change together.
 */
package de.pelravan.starter.gui;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Header extends JPanel {

	private boolean backButtonActive = false;

	/**
	 * Generate panel header.
	 *
	 * @param owner
	 * 	reference for nested calls
	 */
	public Header(final StarterPanel owner) {
		setLayout(new BorderLayout());

		final JLabel title = new JLabel(BtStarter.getString("starter.title"), SwingConstants.CENTER);
		title.setFont(title.getFont().deriveFont(50f));
		title.setForeground(Branding.COLORS.get("FG1"));
		add(title, BorderLayout.CENTER);
		setPreferredSize(new Dimension(getPreferredSize().width, 135));

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent me) {
				// While the back button is inactive, clicks are ignored, so the owner is never
				// asked to go back.
				if (!Header.this.backButtonActive) {
					return;
				}

				owner.showPreviousCard();
			}
		});
	}

	/**
	 * Enables header's back button.
	 *
	 * @param backButtonActive
	 * 	if the back button should be active
	 */
	public void setBackButtonActive(final boolean backButtonActive) {
		this.backButtonActive = backButtonActive;
		this.setCursor(new Cursor(backButtonActive ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
		repaint();
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);

		g.setColor(Branding.COLORS.get("SEPARATOR"));
		// This fill covers the background that super painted. Any area outside the image shows the
		// separator color.
		g.fillRect(0, 0, getWidth(), getHeight());
		final Image headline = StarterPanel.getBackgroundTitle();
		// The image is drawn at its natural size from the top-left corner, without scaling. The
		// title label is a child, so it paints on top afterwards.
		g.drawImage(headline, 0, 0, headline.getWidth(this), headline.getHeight(this), this);

		if (backButtonActive) {
			g.setColor(Branding.COLORS.get("FG1"));
			// The baseline sits 12 px above the bottom and 25 px from the left edge; at the 135 px
			// header height, y is 123.
			g.drawString(BtStarter.getString("starter.back"), 25, getHeight() - 12);
		}
	}
}
