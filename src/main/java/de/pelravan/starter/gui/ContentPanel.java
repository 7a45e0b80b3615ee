package de.pelravan.starter.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ContentPanel extends JPanel {

	private final JLabel textPanel;

	/**
	 * Creates content panel with the following argument.
	 *
	 * @param text
	 * 	initial panel text
	 * @param indentation
	 * 	indentation
	 * @param textColor
	 * 	panel text color
	 * @param textBackground
	 * 	background
	 */
	public ContentPanel(final String text, final int indentation, final Color textColor, final Color textBackground) {
		setBackground(textBackground);
		// With a null layout, the label is positioned only by the resize listener. Until the first
		// resize it keeps a zero size.
		setLayout(null);

		textPanel = new JLabel("<html>" + text + "</html>");
		textPanel.setForeground(textColor);
		textPanel.setOpaque(true);
		textPanel.setBackground(textBackground);
		textPanel.setVerticalAlignment(SwingConstants.TOP);
		textPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

		add(textPanel);

		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(final ComponentEvent e) {
				// Integer math applies the halved indent to both x and width. For example,
				// indentation 0 gives 25*1/2 = 12, so a 300px panel puts the label at x=12 with
				// width 288.
				final int labelWidth = ContentPanel.this.getWidth() - 25 * (indentation + 1) / 2;
				final int labelHeight = ContentPanel.this.getHeight();

				ContentPanel.this.textPanel.setBounds(25 * (indentation + 1) / 2, 0, labelWidth, labelHeight);
				ContentPanel.this.revalidate();
			}
		});
	}

	/**
	 * Returns preferred instance size.
	 *
	 * @return instance wish.
	 */
	@Override
	public Dimension getPreferredSize() {
		// Height follows the text label, width is taken from the default calculation.
		final Insets i = this.getInsets();
		final Dimension prefD = this.textPanel.getPreferredSize();
		// The width comes from the default calculation, which sees no preferred size from the
		// label under a null layout. The height is the label's preferred height plus this panel's
		// insets.
		return new Dimension(super.getPreferredSize().width, prefD.height + i.top + i.bottom);
	}
}
