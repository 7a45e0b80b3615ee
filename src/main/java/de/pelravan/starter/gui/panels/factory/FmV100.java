/*
 * Builds panels for a device family whose only entry points are in the browser. The start panel
 * shows a header and a details link. For a reachable device it also adds a configuration row that
 * opens the device with an empty path, plus a web firmware update row when the firmware is recent
 * enough. The details panel lists serial, firmware and host. initDeviceTests adds no rows and
 * returns null.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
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

public class FmV100 extends DevicePanelFactory
{
  /**
   * This value is used as a lower bound: the update row is added only for this firmware or newer,
   * so 1.0.9 and 1.1.0 get it but 1.0.8 does not.
   */
  private static final String HIDE_UPDATE_LINK_MAX_VERSION = "1.0.9";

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
      // Unreachable devices get a log line and a fixed English placeholder, and the method returns
      // before any start rows are added.
      System.out.println("Device not reachable");
      content.add(new ContentRow("Unable to connect to device"));
      return;
    }

    content.add(new ContentRow(BtStarter.getString("device.start")));

    // Konfiguration
    content.add(new ContentRow(BtStarter.getString("device.configuration"), 1, Branding.COLORS.get("FG2"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        // The browser is started with an empty path, not null.
        FmV100.this.tryStartBrowserForDevice(dev, "");
      }
    }));

    // Webbasierte Firmware Updates
    if(Version.isNewerOrEqual(dev.getVersion(), FmV100.HIDE_UPDATE_LINK_MAX_VERSION))
    {
    content.add(new ContentRow(BtStarter.getString("device.web_fw_update"), 1, Branding.COLORS.get("FG2"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        FmV100.this.tryStartBrowserForDevice(dev, "/update/");
      }
    }));
    }
  }

  @Override
  ProductLoader initDeviceTests(final JPanel content, final Device device, final StarterPanel owner)
  {
    // No test rows are added, and null is returned instead of a loader.
    return null;
  }

  @Override
  void initDeviceDetails(final JPanel content, final Device device, final StarterPanel owner)
  {
    content.add(new ContentRow(device.getName()));

    content.add(new PropertyRow(BtStarter.getString("details.sernr"), device.getSernr(), 1, Branding.COLORS.get("FG2")));
    content.add(new PropertyRow(BtStarter.getString("details.firmware"), device.getVersion(), 1, Branding.COLORS.get("FG2")));

    content.add(new PropertyRow(BtStarter.getString("details.host"), device.getHost(), 1, Branding.COLORS.get("FG2")));
  }
}
