/*
 * Adds one row to the device panel built by the parent class. Clicking the row opens the device's
 * gateway manager page in a browser. The row appears only for reachable devices that are neither
 * virtual nor of the EpV3FM type.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.model.Device;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class EPV3_39x extends EPV3_35x {

	@Override
	void initDevice(JPanel panel, final Device device, final StarterPanel owner) {
		
		super.initDevice(panel, device, owner);

		if (device.isReachable() & device.isVirtualDevice() == false) {
			if (device.isTypeEpV3FM() == false) {
				addRemoteAccessRow(panel, device, owner);
			}
		}
	}

	protected void addRemoteAccessRow(JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(BtStarter.res.getString("device.hooc_gateway_manager"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
			    startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/hooc-gateway-manager/", dev);
			}
		}));
    }
}
