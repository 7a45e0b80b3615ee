/*
 * Blocks a login panel's submit row for a set time after failed logins. blockLogin starts a Swing
 * timer that fires every 1000 ms and uses this panel as its listener. Each tick lowers the
 * countdown shown on the row until freeLogin re-enables the row. Switching to a device with a
 * different serial number also ends the block.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.SubmitCredentialsRow;
import de.pelravan.starter.gui.panels.params.AbstractPanelParameters;
import de.pelravan.starter.model.Device;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

abstract public class AbstractLoginPanel<T extends AbstractPanelParameters>
        extends AbstractPanel<T>
        implements ActionListener {

    private static final int BLOCK_CTR_DECR_INTRVL = 1000;
    private static final int LOGIN_BLOCK_SECS = 5;

    protected Device dev;
    protected SubmitCredentialsRow submit;
    protected volatile boolean loginBlocked = false;
    protected int loginBlockedCountdown = 0;
    private Timer loginBlockTimer;

    protected AbstractLoginPanel(StarterPanel owner) {
        super(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (loginBlockTimer != null && loginBlockTimer.isRunning()) {
            // Tracing a countdown that starts at 15: the ticks show 14 down to 1, and the next
            // tick frees the login. A countdown that starts at 0 is freed on the first tick.
            if (loginBlockedCountdown <= 1) {
                freeLogin();
                return;
            }

            submit.updateBlockedCountdown(--loginBlockedCountdown);

            loginBlockTimer.restart();
        }
    }

    public void blockLogin() {
        // A second call while a block is already running, or a call before submit is set, does
        // nothing.
        if (loginBlocked || submit == null) { return; }

        loginBlocked = true;

        // Each failed attempt adds 5 seconds; for example, 3 failures give 15. The dev field must
        // already be set.
        loginBlockedCountdown = dev.getFailedLoginAttempts() * LOGIN_BLOCK_SECS;
        submit.block(loginBlockedCountdown);

        loginBlockTimer = new Timer(BLOCK_CTR_DECR_INTRVL, this);
        loginBlockTimer.start();
    }

    protected void updateDevice(Device dev) {
        // The serial check runs on the incoming device, so dev must not be null when a block is
        // active and the old serial is set.
        if (loginBlocked && this.dev != null && this.dev.getSernr() != null && !this.dev.getSernr().equals(dev.getSernr())) {
            freeLogin();
        }
        this.dev = dev;
    }

    private void freeLogin() {
        loginBlocked = false;
        if (submit != null) { submit.unblock(); }
        if (loginBlockTimer != null) { loginBlockTimer.stop(); }
    }

}
