/*
 * Builds a horizontal Swing Box of buttons: the left-hand group is packed at the start, a glue
 * takes up the spare width, and the right-hand group is packed at the end. Both overloads give
 * every button a preferred width of BUTTON_BAR_WIDTH while keeping its own preferred height, and
 * put a BUTTON_BAR_SPACE strut between neighbours in a group but not before the first one. The bar
 * gets the border from getButtonBarBorder, which draws a two-line rule along its top edge.
 */
package de.pelravan.globals.btnbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.border.Border;

public class ButtonBar {

	public static final int BUTTON_BAR_WIDTH = 120;
	public static final int BUTTON_BAR_SPACE = 5;
	
	public static Box getButtonBar(AbstractAction[] leftActions, AbstractAction[] rightActions) {
	    
	    JButton button = null;
		Box buttonbar = Box.createHorizontalBox();
		buttonbar.setBorder(getButtonBarBorder());

		if( leftActions != null ) {
			int i = 0;
			for (AbstractAction action: leftActions) {
				// The counter makes the strut go only between buttons, so the first button of a
				// group sits flush against the edge or the glue.
				if (i > 0 ) buttonbar.add(Box.createHorizontalStrut(BUTTON_BAR_SPACE));
				button = new JButton(action);
				button.setPreferredSize(new Dimension(BUTTON_BAR_WIDTH, button.getPreferredSize().height));
				buttonbar.add(button);
				i++;
			}
		}
		
		// The glue absorbs all free width and pushes the right-hand buttons to the right edge;
		// when leftActions is null, every button ends up on the right.
		buttonbar.add(Box.createHorizontalGlue());
		
		if( rightActions != null ) {
			int i = 0;
			for (AbstractAction action: rightActions) {
				if (i > 0 ) buttonbar.add(Box.createHorizontalStrut(BUTTON_BAR_SPACE));
				button= new JButton(action);
				button.setPreferredSize(new Dimension(BUTTON_BAR_WIDTH, button.getPreferredSize().height));
				buttonbar.add(button);
				i++;
			}
		}
		
		return buttonbar;
	}

	/**
	 * This overload adds the caller's own buttons, so their preferred size is changed in place
	 * rather than on new copies.
	 */
	public static Box getButtonBar(JButton[] leftActions, JButton[] rightActions) {
	    
		Box buttonbar = Box.createHorizontalBox();
		buttonbar.setBorder(getButtonBarBorder());

		if( leftActions != null ) {
			int i = 0;
			for (JButton action: leftActions) {
				if (i > 0 ) buttonbar.add(Box.createHorizontalStrut(BUTTON_BAR_SPACE));
				action.setPreferredSize(new Dimension(BUTTON_BAR_WIDTH, action.getPreferredSize().height));
				buttonbar.add(action);
				i++;
			}
		}
		
		buttonbar.add(Box.createHorizontalGlue());
		
		if( rightActions != null ) {
			int i = 0;
			for (JButton action: rightActions) {
				if (i > 0 ) buttonbar.add(Box.createHorizontalStrut(BUTTON_BAR_SPACE));
				action.setPreferredSize(new Dimension(BUTTON_BAR_WIDTH, action.getPreferredSize().height));
				buttonbar.add(action);
				i++;
			}
		}
		
		return buttonbar;
	}
	
	public static Border getButtonBarBorder() {

		return new Border() {

			final static int INSETS = 3;
			
			//TODO: set parameter dynamically
			public Insets getBorderInsets(Component c) {
				// The top inset of 5 is larger than the others because the two rule lines are
				// drawn in the top rows, at y 0 and 1, above the content.
				return new Insets(5,INSETS,INSETS,INSETS);
			}

			public boolean isBorderOpaque() {
				return false;
			}

			public void paintBorder(Component c, Graphics g, int x, int y,int width, int height) {
				// The lines span the component's own width from its origin; a doubly darkened line
				// above a doubly brightened one, both taken from the current background, gives an
				// engraved look that follows the colour scheme.
				int w = c.getWidth(); 
			
			    Color bkg = c.getBackground();
			    g.setColor(bkg.darker().darker());
			    g.drawLine(0, 0, w, 0);
			    g.setColor(bkg.brighter().brighter());
			    g.drawLine(0, 1, w, 1);
			}

		};

	}

}
