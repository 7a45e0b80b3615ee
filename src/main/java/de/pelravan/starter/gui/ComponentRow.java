/*
 * Wraps one input component in a fixed-height row styled with the starter's colors, and provides
 * factory methods for combo boxes, text fields and password fields in the same style. The
 * constructor gives the row its background and top separator. It gives the component a two-part
 * border: an outer inset in the background color whose left side grows with the indentation, and
 * an inner one-pixel underline. The underline color switches between FG2 and HIGHLIGHT as focus
 * moves. Listeners recolor the component by its enabled state and keep its preferred width tied to
 * the row width on resize.
 */
package de.pelravan.starter.gui;

import de.pelravan.starter.Branding;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

public class ComponentRow extends JPanel {

	/**
	 * Creates ComboboBox in the styles of the starter.
	 *
	 * @param enumSet
	 * 	values that should be provided
	 * @param <T>
	 * 	type of enum
	 * @return instance of a ready to use combobox
	 */
	public static <T> JComboBox<T> getPreparedComboBox(final T[] enumSet) {
		final JComboBox<T> cmb = new JComboBox<>(enumSet);
		// The combo box's own border is removed, so only the row's border and separator frame it.
		cmb.setBorder(BorderFactory.createEmptyBorder());
		return cmb;
	}

	/**
	 * Returns a text field.
	 *
	 * @return prepared text field
	 */
	public static JTextField getPreparedTextField() {
		final JTextField fld = new JTextField();
		fld.setHorizontalAlignment(JTextField.CENTER);
		fld.setCaretColor(Branding.COLORS.get("FG1"));
		fld.setDisabledTextColor(Branding.COLORS.get("FG1"));
		return fld;
	}

	/**
	 * Creates and returns a password field.
	 *
	 * @return reference to instantiated field.
	 */
	public static JPasswordField getPreparedPasswordField() {
		final JPasswordField fld = new JPasswordField();
		fld.setHorizontalAlignment(JPasswordField.CENTER);
		fld.setCaretColor(Branding.COLORS.get("FG1"));
		fld.setDisabledTextColor(Branding.COLORS.get("FG1"));
		return fld;
	}

	public ComponentRow(final JComponent cmp, final int indentation) {
		setBackground(Branding.COLORS.get("BG"));
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Branding.COLORS.get("SEPARATOR")));
		// Only the height is fixed at 45 px; the width is whatever the panel reports before any
		// child is added.
		setPreferredSize(new Dimension(getPreferredSize().width, 45));

		cmp.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(final FocusEvent fe) {
				// The outer background-colored matte is the indent: for indentation 1 it is 25 * 2
				// = 50 px on the left and 5 px top and bottom. Focus gain and loss use identical
				// insets, so only the underline color changes and the layout never shifts.
				cmp.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(5, 25 * (indentation + 1), 5, 0, Branding.COLORS.get("BG")),
						BorderFactory.createMatteBorder(0, 0, 1, 0, Branding.COLORS.get("FG2"))));
			}

			@Override
			public void focusGained(final FocusEvent fe) {
				cmp.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(5, 25 * (indentation + 1), 5, 0, Branding.COLORS.get("BG")),
						BorderFactory.createMatteBorder(0, 0, 1, 0, Branding.COLORS.get("HIGHLIGHT"))));
			}
		});
		// This runs on every property change, including the border swaps from the focus listener.
		// An enabled component gets BG2; a disabled one gets BG and blends into the row.
		cmp.addPropertyChangeListener(e -> cmp.setBackground(cmp.isEnabled() ? Branding.COLORS.get("BG2") : Branding.COLORS.get("BG")));

		setLayout(new BorderLayout());

		cmp.setBackground(Branding.COLORS.get("BG2"));
		cmp.setForeground(Branding.COLORS.get("FG1"));
		// The starting border matches the focus-lost state, so the underline shows FG2 until the
		// component first gains focus.
		cmp.setBorder(
				new CompoundBorder(BorderFactory.createMatteBorder(5, 25 * (indentation + 1), 5, 0, Branding.COLORS.get("BG")),
						BorderFactory.createMatteBorder(0, 0, 1, 0, Branding.COLORS.get("FG2"))));
		add(cmp, BorderLayout.WEST);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(final ComponentEvent ce) {
				// BorderLayout.WEST honors the preferred width, so this stretches the component: a
				// 400 px row gives 375 px. The indentation sits inside that width as part of the
				// component's border.
				final int cmpWidth = ComponentRow.this.getWidth() - 25;

				cmp.setPreferredSize(new Dimension(cmpWidth, cmp.getPreferredSize().height));
				cmp.revalidate();
			}
		});
	}
}
