/*
 * Extends the Epv3V33x detail card with a row for setting device credentials.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.PanelDeviceCredentials;
import de.pelravan.starter.gui.panels.params.DeviceCredentialsPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.EvbeLor3Loader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class Epv3V335 extends Epv3V33x
{
	@Override
	void initDeviceDetails(JPanel panel,final Device dev, final StarterPanel owner)
	{
		// The parent rows come first, so the credentials row is appended at the end of the card.
		super.initDeviceDetails(panel, dev, owner);
		
		
        // Virtual devices get no credentials row.
        if(!dev.isVirtualDevice())
        {
        	panel.add(new ContentRow(BtStarter.getString("details.set_credentials"), new MouseAdapter(){
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The verification callback from EvbeLor3Loader is built for this device on
                    // each click and handed to the credentials card.
                    owner.showCard(PanelDeviceCredentials.class, new DeviceCredentialsPanelParameters(dev, EvbeLor3Loader.makeVerifyCredentialsCallback(dev)));
                }
            }));
        }
	}
	
}
