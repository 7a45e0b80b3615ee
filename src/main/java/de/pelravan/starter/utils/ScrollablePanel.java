/*
 * A JPanel that implements Scrollable, so a JScrollPane asks it whether to size it to the viewport
 * in each direction. Width and height each follow their own ScrollableSizeHint, and both default
 * to NONE. With NONE the panel keeps its preferred size and the scroll pane scrolls it. One scroll
 * unit is 10 pixels and one block is the visible extent.
 */
package de.pelravan.starter.utils;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel for a scroll pane that can follow the viewport's width or height.
 */
public class ScrollablePanel extends JPanel implements Scrollable {

    /**
     * NONE keeps the preferred size, FIT always takes the viewport's size, STRETCH takes it only
     * when the viewport is larger than the preferred size.
     */
    public enum ScrollableSizeHint {
        NONE, FIT, STRETCH
    }

    private ScrollableSizeHint scrollableWidth = ScrollableSizeHint.NONE;
    private ScrollableSizeHint scrollableHeight = ScrollableSizeHint.NONE;

    public ScrollablePanel(LayoutManager layout) {
        super(layout);
    }

    public void setScrollableWidth(ScrollableSizeHint scrollableWidth) {
        this.scrollableWidth = scrollableWidth;
        // revalidate makes the scroll pane lay out again, so the new hint applies now rather than
        // at the next unrelated layout.
        revalidate();
    }

    public void setScrollableHeight(ScrollableSizeHint scrollableHeight) {
        this.scrollableHeight = scrollableHeight;
        revalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The scroll pane's initial viewport size is the whole panel's preferred size.
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
        // A fixed 10 pixels per arrow or wheel step, whatever the orientation or direction.
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
        // One page is the visible extent; in a view 300 pixels high, a vertical block scroll moves
        // 300 pixels.
        return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Outside a JViewport the viewport width counts as 0, so STRETCH never tracks and only FIT
        // does.
        return tracks(scrollableWidth, getParent() instanceof JViewport ? getParent().getWidth() : 0, getPreferredSize().width);
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return tracks(scrollableHeight, getParent() instanceof JViewport ? getParent().getHeight() : 0, getPreferredSize().height);
    }

    private static boolean tracks(ScrollableSizeHint hint, int viewport, int preferred) {
        // STRETCH with viewport 500 and preferred 400 tracks, so the panel is widened to 500. With
        // viewport 300 it does not track, so the panel keeps 400 and scrolls.
        return hint == ScrollableSizeHint.FIT || (hint == ScrollableSizeHint.STRETCH && viewport > preferred);
    }
}
