package de.pelravan.starter.gui;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.model.Translatable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class InputEnumRow<E extends Enum<E> & Translatable> extends ContentRow {

	protected final transient ActionListener actionListener;
	protected final JComboBox<E> comboBox;

	public InputEnumRow(final Class<E> clazz, final String text, final ActionListener listener) {
		this(clazz, text, 1, Branding.COLORS.get("FG2"), listener);
	}

	/**
	 * Creates iconless row with a combobox of the enum values.
	 *
	 * @param clazz
	 * 	type of enum to display
	 * @param text
	 * 	text to display
	 * @param indentation
	 * 	default indentation
	 * @param txtColor
	 * 	text color
	 * @param actionListener
	 * 	callback if the selection is changed
	 */
	public InputEnumRow(final Class<E> clazz, final String text, final int indentation, final Color txtColor, final ActionListener actionListener) {
		super(text, indentation, txtColor);
		this.actionListener = actionListener;

		// Color marker / Icon marker border (no icon in contrast to parent class)
		remove(icon);

		// Items appear in the enum's declaration order.
		this.comboBox = ComponentRow.getPreparedComboBox(clazz.getEnumConstants());
		this.comboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
				final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				// Translatable values show their translated text. Other values, including null
				// when nothing is selected, keep the default rendering.
				if (value instanceof Translatable) {
					final Translatable key = (Translatable) value;
					final String translate = BtStarter.getString(key.getTranslationKey());
					label.setText(translate);
				}

				return label;
			}
		});
		// This listener fires on every selection change, including calls to setSelectedItem.
		this.comboBox.addActionListener(this.actionListener);
		add(this.comboBox, BorderLayout.EAST);

		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public E getSelectedItem() {
		// getItemAt returns null when nothing is selected (index -1).
		return comboBox.getItemAt(comboBox.getSelectedIndex());
	}

	public void setSelectedItem(final E item) {
		comboBox.setSelectedItem(item);
	}
}
