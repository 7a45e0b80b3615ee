/*
 * Builds the whole device panel without calling the parent's initDevice, adding rows in fixed
 * groups: startpage, visualisation, then configuration. Remote access and web update rows follow
 * for devices that are neither virtual nor EpV3FM. The component builder row added here opens the
 * device's component builder page when clicked.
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

public class EPV3_39y extends EPV3_39x {

	@Override
	void initDevice(JPanel panel, final Device device, final StarterPanel owner) {

		// Stops after the top rows when the device is not reachable, so an unreachable device gets
		// no category rows.
		if (addTopRowsAndCheckIfReachable(panel, device, owner) == false) return;
		
		addStartpageCategoryTitleRow(panel);
		addDefaultStartpageRow(panel, device, owner);
		
		addVisuCategoryTitleRow(panel);
		addControlLRow(panel, device, owner);
		addCubevisionRow(panel, device, owner);
		addJavaControlRow(panel, device, owner);
		addControlSRow(panel, device, owner);

		addConfigCategoryTitleRow(panel);
		addJavaEditorRow(panel, device, owner);
		addLogikEditorRow(panel, device, owner);
		addConfigToolRow(panel, device, owner);
		addComponentBuilderRow(panel, device, owner);

		// Reachability was already checked above, so only the virtual and EpV3FM tests remain
		// here.
		if (device.isVirtualDevice() == false) {
			if (device.isTypeEpV3FM() == false) {
				addRemoteAccessRow(panel, device, owner);
		        addWebUpdateRow(panel, device, owner);
			}
		}
	}

	protected void addComponentBuilderRow(JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(BtStarter.res.getString("device.component_builder"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
			    startBrowser("http://" + dev.getHost() + ":" + dev.getPort() + "/component-builder/", dev);
			}
		}));
    }
}
