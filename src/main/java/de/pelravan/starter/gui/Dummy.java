package de.pelravan.starter.gui;

import de.pelravan.starter.Branding;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * Small class just to show an emtpy row. This component is not selectable.
 */
public class Dummy extends JPanel {

	private final MatteBorder border;
	/**
	 * Both borders are created once, so hideBorder and showBorder only swap instances and always
	 * restore the same separator.
	 */
	private final Border emptyBorder = BorderFactory.createEmptyBorder();

	/**
	 * Creates empty dummy.
	 */
	public Dummy() {
		setBackground(Branding.COLORS.get("BG"));
		border = BorderFactory.createMatteBorder(1, 0, 0, 0, Branding.COLORS.get("SEPARATOR"));
		setBorder(border);
	}

	/**
	 * Hides the separator border.
	 */
	public void hideBorder() {
		setBorder(emptyBorder);
	}

	/**
	 * Shows the separator border.
	 */
	public void showBorder() {
		setBorder(border);
	}
}
