/*
 * Builds the minimal start and details panels for a device. The start panel has a header and a
 * details link, and for a reachable device one row that opens the device in a browser with a null
 * path. The details list serial, firmware and host, plus the netmask when it is set.
 * initDeviceTests adds nothing and returns null.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class GenericDevicePanel extends DevicePanelFactory
{
  @Override
  void initDevice(final JPanel content, final Device dev, final StarterPanel owner)
  {
    content.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));

    content.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"),
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
        }
      }));

    // if device is not reachable add a placeholder content row to show some content
    if(!dev.isReachable())
    {
      // An unreachable device keeps the header and details link, gets a placeholder row and no
      // browser row.
      content.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
      return;
    }

    content.add(new ContentRow(BtStarter.getString("device.start")));

    // im Browser oeffnen
    content.add(new ContentRow(BtStarter.getString("device.open_in_browser"), 1, Branding.COLORS.get("FG2"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        // A null path is passed, unlike the explicit paths used by other factories.
        GenericDevicePanel.this.tryStartBrowserForDevice(dev, null);
      }
    }));
  }

  @Override
  void initDeviceDetails(final JPanel content, final Device device, final StarterPanel owner)
  {
    content.add(new ContentRow(device.getName()));
    content.add(new PropertyRow(BtStarter.getString("details.sernr"), device.getSernr(), 1, Branding.COLORS.get("FG2")));
    content.add(new PropertyRow(BtStarter.getString("details.firmware"), device.getVersion(), 1, Branding.COLORS.get("FG2")));

    content.add(new PropertyRow(BtStarter.getString("details.host"), device.getHost(), 1, Branding.COLORS.get("FG2")));
    if(device.getNetmask() != null && !device.getNetmask().isEmpty() && !"0.0.0.0".equals(device.getNetmask()))
      content.add(new PropertyRow(BtStarter.getString("details.netmask"), device.getNetmask(), 1, Branding.COLORS.get("FG2")));
  }

  @Override
  ProductLoader initDeviceTests(final JPanel content, final Device device, final StarterPanel owner)
  {
    // No test rows are added, and null is returned instead of a loader.
    return null;
  }
}
