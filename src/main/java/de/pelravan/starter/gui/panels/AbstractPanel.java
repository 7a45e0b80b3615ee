package de.pelravan.starter.gui.panels;

import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.Dummy;
import de.pelravan.starter.gui.panels.params.AbstractPanelParameters;
import de.pelravan.starter.utils.BlackScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

abstract public class AbstractPanel<T extends AbstractPanelParameters> extends JPanel {

    protected JScrollPane sp;
    protected StarterPanel owner;
    protected JPanel content;
    protected Dummy bottomFiller;

    protected AbstractPanel(StarterPanel owner) {
        this.owner = owner;
    }

    public JPanel getContent() {
        return content;
    }

    /**
     * Initialize this instance.
     */
    protected void init() {
        // removeAll makes init repeatable. Each call replaces content, sp and bottomFiller, so
        // references held from earlier calls are stale.
        removeAll();
        JPanel scrollContent = new JPanel();
        content = new JPanel();

        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        setLayout(new BorderLayout());
        scrollContent.setLayout(new BorderLayout());
        // content in NORTH keeps rows at their preferred height at the top. The filler in CENTER
        // takes the leftover space.
        scrollContent.add(content, BorderLayout.NORTH);

        bottomFiller = new Dummy();
        scrollContent.add(bottomFiller, BorderLayout.CENTER);

        sp = new JScrollPane(scrollContent, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setBorder(null);
        add(sp, BorderLayout.CENTER);

        JScrollBar vsb = sp.getVerticalScrollBar();
        vsb.setUnitIncrement(10);
        // The scroll pane uses only the 15 px width of this preferred size.
        vsb.setPreferredSize(new Dimension(15, Integer.MAX_VALUE));
        vsb.setUI(new BlackScrollBarUI());
    }

    /**
     * Show info in panel.
     */
    public void showInfo(T params) throws IllegalArgumentException { }

    /**
     * Add some auto offset scroll behaviour to the content panel.
     *
     * @param cmp component inside the content panel
     */
    protected void addAutoScroll(Component cmp) {
        // The component has to be focusable to receive focus events.
        cmp.setFocusable(true);
        cmp.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent fe) {
                // Scrolls to the parent's bounds extended 45 px upward, so the row above the
                // parent also comes into view.
                Rectangle bounds = cmp.getParent().getBounds();
                bounds.y -= 45;
                bounds.height += 45;
                content.scrollRectToVisible(bounds);
            }
        });
    }

    /**
     * Add some auto offset scroll behaviour to the panel.
     *
     * @param content panel
     * @param cmp component inside the content panel
     */
    public static void addAutoScroll(JPanel content, Component cmp) {
        cmp.setFocusable(true);
        cmp.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent fe) {
                // Uses the component's own bounds: 22 px extra above and 45 - 22 = 23 px extra
                // below.
                Rectangle bounds = cmp.getBounds();
                bounds.y -= 22;
                bounds.height += 45;
                content.scrollRectToVisible(bounds);
            }
        });
    }

    /**
     * Returns a key name for a given instance of a panel class.
     * @param panel Panel instance
     * @param <T> Panel class extends AbstractPanel
     * @return key
     */
    public static <T extends AbstractPanel<?>> String getKey(T panel) {
        // The key is the simple class name, so panel classes with the same simple name share a
        // key.
        return panel.getClass().getSimpleName();
    }

    /**
     * Returns a key name for a given panel class.
     * @param panelClass Panel class extends AbstractPanel
     * @return key
     */
    public static <T extends AbstractPanel<?>> String getKey(Class<T> panelClass) {
        return panelClass.getSimpleName();
    }

}
