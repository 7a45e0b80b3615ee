/*
 * Extends the EPV3_33x details card with a credentials row for physical devices and keeps the
 * inherited device list entry.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.PanelDeviceCredentials;
import de.pelravan.starter.model.Device;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class EPV3_335 extends EPV3_33x {
	
	@Override void initDeviceDetails(JPanel jpDevice, final Device dev, final StarterPanel owner) {
		// super runs first, so the credentials row comes after all inherited detail rows.
		super.initDeviceDetails(jpDevice, dev, owner);
		// Virtual devices get only the inherited rows.
		if (!dev.isVirtualDevice())
			jpDevice.add(new ContentRow(BtStarter.res.getString("details.set_credentials"), new MouseAdapter() {
				@Override public void mouseClicked(MouseEvent e) {owner.showCard(PanelDeviceCredentials.PANEL_KEY, dev);}
		}));
	}

}
