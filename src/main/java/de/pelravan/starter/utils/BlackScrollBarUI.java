/*
 * A scroll bar UI delegate that paints the track in the Branding colour BG2 and the thumb in FG3
 * as flat rectangles. Both arrow buttons are replaced by zero-sized buttons, so the track fills
 * the whole bar. It takes effect once installed on a JScrollBar through setUI.
 */
package de.pelravan.starter.utils;

import de.pelravan.starter.Branding;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Dark scroll bar in the branding colours, without arrow buttons.
 */
public class BlackScrollBarUI extends BasicScrollBarUI {

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        g.setColor(Branding.COLORS.get("BG2"));
        // Fills the whole track rectangle, so no border or gradient from the basic UI shows
        // through.
        g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        g.setColor(Branding.COLORS.get("FG3"));
        g.fillRect(thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return createZeroButton();
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return createZeroButton();
    }

    /**
     * A real button is returned rather than null, because BasicScrollBarUI adds the buttons to the
     * bar and registers listeners on them. With preferred, minimum and maximum sizes all 0, the
     * layout reserves no space for it.
     */
    private JButton createZeroButton() {
        JButton button = new JButton();
        button.setPreferredSize(new Dimension(0, 0));
        button.setMinimumSize(new Dimension(0, 0));
        button.setMaximumSize(new Dimension(0, 0));
        return button;
    }
}
