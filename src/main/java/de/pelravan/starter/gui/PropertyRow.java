/*
 * Shows a label and a value in a row that is 45 px high and has a separator line along its top
 * edge. Each level indents the label by a further 25 px. The orientation decides whether the label
 * and value split the width in half or the label fills the space and the value is right-aligned.
 * The shorter constructors fill in level 0, the FG1 colour or ORIENTATION_LEFT_LEFT and pass on to
 * the five-argument constructor.
 */
package de.pelravan.starter.gui;

import static de.pelravan.starter.Branding.COLORS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PropertyRow extends JPanel {

    /** Orientation 50% left, 50% right */
    public static final int ORIENTATION_LEFT_LEFT = 1;
    /** Orientation flexible left*/
    public static final int ORIENTATION_LEFT_RIGHT = 2;

    protected JLabel label;
    protected JLabel labelValue;

    public PropertyRow(String text, String value, int orientation) {
        this(text, value, 0, orientation);
    }

    public PropertyRow(String text, String value, int level, int orientation) {
        this(text, value, level, orientation, COLORS.get("FG1"));
    }

    public PropertyRow(String text, String value, int level, Color fgColor) {
        this(text, value, level, ORIENTATION_LEFT_LEFT, fgColor);
    }

    public PropertyRow(String text, String value, int level, int orientation, Color fgColor) {
        setBackground(COLORS.get("BG"));
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, COLORS.get("SEPARATOR")));
        // Keeps the current preferred width and fixes the height at 45 px.
        setPreferredSize(new Dimension(getPreferredSize().width, 45));
        setLayout(new BorderLayout());

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Only ORIENTATION_LEFT_LEFT re-splits the row on each resize; for example, a 400
                // px row gives each label 200 px.
                if (orientation == ORIENTATION_LEFT_LEFT) {
                    int halfWidth = getWidth() / 2;
                    label.setPreferredSize(new Dimension(halfWidth, label.getPreferredSize().height));
                    labelValue.setPreferredSize(new Dimension(halfWidth, labelValue.getPreferredSize().height));
                    revalidate();
                }
            }
        });

        label = new JLabel(text);
        label.setForeground(fgColor);
        // A transparent left border serves as indentation: level 0 gives 25 px and level 2 gives
        // 75 px.
        label.setBorder(BorderFactory.createMatteBorder(0, 25 + (level * 25), 0, 0, new Color(0,0,0,0)));
        // With ORIENTATION_LEFT_LEFT the label sits to the west and the value to the east. With
        // any other orientation the label takes the centre and the value is right-aligned at the
        // east.
        add(label, orientation == ORIENTATION_LEFT_LEFT ? BorderLayout.WEST : BorderLayout.CENTER);

        labelValue = new JLabel(value, orientation == ORIENTATION_LEFT_LEFT ? SwingConstants.LEFT : SwingConstants.RIGHT);
        labelValue.setForeground(fgColor);
        labelValue.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 25, new Color(0,0,0,0)));
        add(labelValue, BorderLayout.EAST);
    }

    public void setValue(String value) {
        labelValue.setText(value);
    }

    public void setText(String text) {
        label.setText(text);
    }

    @Override
    public void setForeground(Color fgColor) {
        super.setForeground(fgColor);

        // The null checks are needed because this override can run before the labels are assigned,
        // for instance during JPanel construction.
        if (label != null) { label.setForeground(fgColor); }
        if (labelValue != null) { labelValue.setForeground(fgColor); }
    }

}
