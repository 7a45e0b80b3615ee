/*
 * Appends a remote-access link after the full row sequence of Epv3V35x, calling super.initDevice
 * first so the new row comes after every inherited row.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.SupportedProtocolScheme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class Epv3V39x extends Epv3V35x
{
    @Override
    void initDevice(JPanel panel, Device dev, StarterPanel super_comp) {
        super.initDevice(panel, dev, super_comp);

        // The row is gated on dev.isReachable() because the inherited sequence can stop after the
        // top rows. Virtual and FM-type devices never get it.
        if (dev.isReachable() && !dev.isVirtualDevice() && !dev.isTypeEpV3FM()) {
            addRemoteAccessRow(panel, dev, super_comp);
        }
    }

    protected void addRemoteAccessRow(final JPanel panel, final Device dev, final StarterPanel super_comp) {
        panel.add(new ContentRow(BtStarter.getString("device.hooc_gateway_manager"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // Uses HTTPS from version 3.9.9 on and HTTP below it.
                tryStartBrowserForDevice(dev, "/hooc-gateway-manager/", null, (Version.isNewerOrEqual(dev.getVersion(), "3.9.9") ? SupportedProtocolScheme.HTTPS : SupportedProtocolScheme.HTTP));
            }
        }));
    }
}
