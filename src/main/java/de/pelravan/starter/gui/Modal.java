/*
 * Builds a fixed-width 300 px dialog panel with a coloured headline, an HTML-centred message, an
 * optional wrapping text area and a row of action buttons. The constructor lays out the headline
 * at the top, the message panel in the centre and the buttons at the bottom. The text area and its
 * scroll pane are created on first access and then reused. Callers fill the panel through show,
 * which rebuilds the buttons and resizes the panel each time, and read typed input through
 * getText.
 */
package de.pelravan.starter.gui;

import static de.pelravan.starter.Branding.COLORS;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Custom modal window.
 */
public class Modal extends JPanel {

    /** Width of the modal window in pixels. */
    public static final int DIALOG_WIDTH = 300;

    private final JLabel title = new JLabel("Dialog Title", SwingConstants.CENTER);
    private final JLabel message = new JLabel("Dialog Content", SwingConstants.CENTER);
    private JTextArea input;
    private final JPanel buttons = new JPanel();
    private JScrollPane inputScrollPane;

    public Modal() {
        title.setForeground(COLORS.get("HIGHLIGHT"));
        title.setPreferredSize(new Dimension(DIALOG_WIDTH, 45));

        message.setMinimumSize(new Dimension(DIALOG_WIDTH, 67));
        message.setForeground(COLORS.get("FG1"));
        // Shrinks the inherited font to 80 %; for example, a 12 pt default becomes 9.6 pt. The
        // buttons and the text area use the same factor.
        message.setFont(message.getFont().deriveFont(message.getFont().getSize() * .8f));
        message.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, COLORS.get("BG2")));

        JPanel messagePanel = createMessagePanel();

        buttons.setPreferredSize(new Dimension(DIALOG_WIDTH, 45));
        buttons.setOpaque(false);
        buttons.setLayout(new GridLayout(1, 0));

        setLayout(new BorderLayout());

        add(title, BorderLayout.NORTH);
        add(messagePanel , BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        setBackground(COLORS.get("BG"));
        // This initial 150 px height is the same fallback that show applies when it gets a
        // non-positive height.
        setSize(Modal.DIALOG_WIDTH, 150);
    }

    private JPanel createMessagePanel() {
        // The columns are a 4 px margin, a 292 px growing column and a 4 px margin, which adds up
        // to DIALOG_WIDTH (4 + 292 + 4 = 300). The rows are a margin, a preferred-height message
        // row, a 2 px gap, a 225 px growing input row and a final margin.
        FormLayout layout = new FormLayout("4px,292px:g,4px", "4px,p,2px,225px:g,4px");
        PanelBuilder builder = new PanelBuilder(layout);

        CellConstraints cc = new CellConstraints();
        builder.add(this.message, cc.xy(2,2, CellConstraints.CENTER, CellConstraints.DEFAULT));
        // The scroll pane placed here is the same instance that show later hides or reveals.
        builder.add(getInputScrollpane(), cc.xy(2,4, CellConstraints.FILL, CellConstraints.FILL));

        JPanel msgPanel = builder.getPanel();
        msgPanel.setOpaque(false);
        return msgPanel;
    }

    private JScrollPane getInputScrollpane() {
        // The scroll pane is built only once, so every caller gets the component that is already
        // in the layout.
        if (inputScrollPane == null) {
            inputScrollPane = new JScrollPane(getInput());
            inputScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            inputScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            inputScrollPane.setPreferredSize(new Dimension(DIALOG_WIDTH, 225));
            inputScrollPane.setBorder(null);
        }
        return inputScrollPane;
    }

    /**
     * Sets the content of the modal window.
     *
     * @param headline headline
     * @param content  content
     * @param textfield is text input needed
     * @param buttons  action buttons
     */
    public void show(String headline, String content, boolean textfield, AbstractAction[] buttons) {
        // Passes -1 so that the full overload falls back to its default height of 150 px.
        show(headline, content, textfield, buttons, -1);
    }

    /**
     * Sets the content of the modal window.
     *
     * @param headline headline
     * @param content  content
     * @param textfield is text input needed
     * @param buttons  action buttons
     * @param height   custom modal window height in pixels
     */
    public void show(String headline, String content, boolean textfield, AbstractAction[] buttons, int height) {
        // Any non-positive height, such as 0 or -1, becomes 150 px.
        if (height <= 0) { height = 150; }

        // Clears the buttons from the previous call so that repeated calls do not add more and
        // more buttons.
        this.buttons.removeAll();
        title.setText(headline);
        // Inserts the content into the HTML wrapper as it is, so the label centres and wraps it,
        // and any markup in the content is rendered.
        message.setText("<html><center>" + content + "</center></html>");
        // Only hides or shows the input area; the text typed during an earlier call stays in it.
        getInputScrollpane().setVisible(textfield);

        // GridLayout(1, 0) gives each button an equal share of the row; for example, three buttons
        // in 300 px get 100 px each. An empty array leaves the row blank.
        for (AbstractAction action : buttons) {
            JButton button = new JButton(action);
            button.setFont(button.getFont().deriveFont(button.getFont().getSize() * .8f));
            button.setForeground(COLORS.get("HIGHLIGHT"));
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setFocusPainted(false);
            button.setCursor(new Cursor(Cursor.HAND_CURSOR));

            this.buttons.add(button);
        }

        // Sets the actual size of the panel rather than its preferred size.
        setSize(Modal.DIALOG_WIDTH, height);
    }

    private JTextArea getInput() {
        if (input == null) {
            input = new JTextArea();
            input.setOpaque(true);
            input.setLineWrap(true);
            // Wraps lines at any character, not only at word boundaries.
            input.setWrapStyleWord(false);
            input.setFont(input.getFont().deriveFont(input.getFont().getSize() * .8f));
            decorateComponent(input);
            input.setCaretColor(COLORS.get("FG1"));
            // This call sets the preferred size of the Modal panel itself, not of the text area,
            // when the text area is first built.
            setPreferredSize(new Dimension(DIALOG_WIDTH, 225));
        }

        return input;
    }

    /**
     * Returns the current contents of the shared text area, which may still hold text from an
     * earlier show.
     */
    public String getText() {
        return getInput().getText();
    }

    private void decorateComponent(JComponent component) {
        // Draws a 1 px line along the bottom edge only.
        component.setBorder(BorderFactory.createMatteBorder(0 , 0, 1, 0, COLORS.get("FG2")));
        component.setBackground(COLORS.get("BG2"));
        component.setForeground(COLORS.get("FG1"));
    }

}
