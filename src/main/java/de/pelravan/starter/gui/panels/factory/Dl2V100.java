/*
 * Fills the device list panel and the detail panel for one device type with Swing rows, each a
 * ContentRow or PropertyRow with an optional MouseAdapter that reacts to a click. initDevice adds
 * a name row and a details row. If the device cannot be reached it stops there; otherwise it adds
 * a start heading and a row that opens the device configuration page in a browser.
 * initDeviceDetails shows fixed properties and adds the clear cache and network settings rows only
 * when the device calls for them. initDeviceTests supplies no loader.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelDeviceSettings;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.gui.panels.params.DeviceSettingsPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class Dl2V100 extends DevicePanelFactory
{
	/**
	 * Firmware bound for the network settings row: initDeviceDetails offers that row only when
	 * Version.isNewerThan reports the device version newer than this value.
	 */
	private static final String HIDE_NETWORK_SETTINGS_MAX_VERSION="1.2.6";

	@Override
	void initDevice(JPanel panel, final Device dev, final StarterPanel owner)
    {
        panel.add(new ContentRow(dev.getName()+" ("+dev.getSernr()+")"));
        panel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
            }
        }));


        // The name and details rows are added before this check, so an unreachable device still
        // opens its detail card while the start and configuration rows are skipped.
        if(!dev.isReachable()){
        	panel.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));

        	return;
        }

        panel.add(new ContentRow(BtStarter.getString("device.start")));

        panel.add(new ContentRow(BtStarter.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                tryStartBrowserForDevice(dev, "/config.jsp");
            }
        }));
    }

	@Override
	void initDeviceDetails(JPanel panel,final Device dev, final StarterPanel owner)
	{
		panel.add(new ContentRow(dev.getName()));
	    panel.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
	    panel.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));
	    panel.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));

	    if(dev.getNetmask()!=null && !dev.getNetmask().isEmpty() && !"0.0.0.0".equals(dev.getNetmask()))
	    {
	    	panel.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));
	    }



		//Offer clear cache button only when the device has some cached files
		if(ProductLoader.hasCachedJars(dev))
	    {
			panel.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter(){
	            @Override
	            public void mouseClicked(MouseEvent e) {
	                // Clears the cache, then leaves this detail card by returning to the previous
	                // one.
	                ProductLoader.clearCache(dev);
	                owner.showPreviousCard();
	            }
	        }));
	    }

		if(Version.isNewerThan(dev.getVersion(), HIDE_NETWORK_SETTINGS_MAX_VERSION))
		{
			panel.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter()
			{
	            @Override
	            public void mouseClicked(MouseEvent e)
	            {
	                owner.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
	            }
	        }));
		}
	}

	@Override
	ProductLoader initDeviceTests(final JPanel content, final Device device, final StarterPanel owner)
	{
		// Returns null: this factory builds no test content and hands back no ProductLoader.
		return null;
	}
}
