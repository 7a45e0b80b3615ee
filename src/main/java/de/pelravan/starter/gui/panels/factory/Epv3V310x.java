/*
 * Builds the start rows for a device type on top of Epv3V39x, reusing its row helpers and adding
 * two browser rows of its own. initDevice lays the rows out in display order under three category
 * titles. Some rows are chosen by device type and by whether the device is virtual.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.SupportedProtocolScheme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class Epv3V310x extends Epv3V39x
{
	@Override
    void initDevice(JPanel panel, final Device device, final StarterPanel owner)
    {
        // When the helper reports the device unreachable, only the top rows it already added
        // remain.
        if(!addTopRowsAndCheckIfReachable(panel, device, owner)){
            return;
        }
        addStartpageCategoryTitleRow(panel);
        addDefaultStartpageRow(panel, device, owner);

        addVisuCategoryTitleRow(panel);
        addControlLRow(panel, device, owner);
        addCubevisionRow(panel, device, owner);
        addJavaControlRow(panel, device, owner);
        addControlSRow(panel, device, owner);
        
        addConfigCategoryTitleRow(panel);
        addJavaEditorRow(panel, device, owner);
        // The cubevision editor row is added only when isTypeEpV31 is true.
        if(device.isTypeEpV31()){
        	addCVWebEditorRow(panel, device, owner);
        }
        addLogikEditorRow(panel,device, owner);
        addComponentBuilderRow(panel, device, owner);
        addConfigToolRow(panel, device, owner);
        
        // A virtual device gets neither web update nor remote access; a non-virtual EpV3FM device
        // gets remote access but no web update.
        if(!device.isVirtualDevice()){
        	if(!device.isTypeEpV3FM()){
        		addWebUpdateRow(panel, device, owner);
        	}
        	
        	addRemoteAccessRow(panel, device, owner);
        }
    }
	
	/**
	 * Protected so subclasses can place this row; a click opens /cubevision-editor/ in the browser
	 * over HTTPS, with null as the third argument.
	 */
	protected void addCVWebEditorRow(final JPanel panel, final Device dev, final StarterPanel owner)
    {
    	panel.add(new ContentRow(BtStarter.getString("device.cubevision_editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
            	tryStartBrowserForDevice(dev, "/cubevision-editor/", null, SupportedProtocolScheme.HTTPS);
            }
        }));
    }
	
	protected void addComponentBuilderRow(final JPanel panel, final Device dev, final StarterPanel owner)
    {
    	panel.add(new ContentRow(BtStarter.getString("device.component_builder"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
            	tryStartBrowserForDevice(dev, "/component-builder/", null, SupportedProtocolScheme.HTTPS);
            }
        }));
    }
}
