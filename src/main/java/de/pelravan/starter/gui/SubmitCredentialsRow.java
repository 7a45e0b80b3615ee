/*
 * Shows a credential-submit row in one of two states. When enabled it shows its original text, an
 * arrow icon and the FG2 colour. When blocked it is disabled, shows a lock icon in FG3 and
 * replaces its text with a countdown or message.
 */
package de.pelravan.starter.gui;

import static de.pelravan.starter.Branding.COLORS;

import de.pelravan.starter.StarterPanel;

import java.awt.event.MouseListener;

public class SubmitCredentialsRow extends ContentRow {

    private final String enabledText;

    public SubmitCredentialsRow(boolean disabled, int disabledCtr, String text, MouseListener ml) {
        super(text, 1, COLORS.get("FG2"), ml);
        enabledText = text;
        // A row created as disabled starts out blocked and shows disabledCtr.
        if (disabled) { block(disabledCtr); }
    }

    public void block(int ctr) {
        block(Integer.toString(ctr));
    }

    public void block(String text) {
        setEnabled(false);
        setText(text);
        setTextColor(COLORS.get("FG3"));
        setIcon(StarterPanel.getIconLock());
    }

    public void unblock() {
        setEnabled(true);
        setText(enabledText);
        setTextColor(COLORS.get("FG2"));
        setIcon(StarterPanel.getIconArrow());
    }

    public void updateBlockedCountdown(int ctr) {
        setText(Integer.toString(ctr));
    }

}
