/*
 * Builds the Swing rows for one device family: the device start panel, its details panel and a
 * live configuration test panel. initDevice adds a warning and header rows, then launch rows that
 * either open a browser path on the device or switch the StarterPanel to an applet card backed by
 * a new EvbeLor3Loader. If the device is unreachable it stops after the header. initDeviceDetails
 * adds property rows and action rows whose clicks switch cards. initDeviceTests adds one row per
 * test and starts the loader on a background thread, and an anonymous ProgressListener fills those
 * rows on the event thread and shows a final verdict dialog.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.AbstractPanel;
import de.pelravan.starter.gui.panels.PanelDeviceAutostart;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.PanelDeviceLogin;
import de.pelravan.starter.gui.panels.PanelDeviceSettings;
import de.pelravan.starter.gui.panels.PanelDeviceTest;
import de.pelravan.starter.gui.panels.PanelStartApplet;
import de.pelravan.starter.gui.panels.params.DeviceAutostartPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.gui.panels.params.DeviceLoginPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceSettingsPanelParameters;
import de.pelravan.starter.gui.panels.params.DeviceTestPanelParameters;
import de.pelravan.starter.gui.panels.params.StartAppletPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;
import de.pelravan.starter.utils.PasswordUtils;
import de.pelravan.starter.utils.ProgressListener;
import de.pelravan.starter.versions.EvbeLor3Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JPanel;

public class Epv3V3xx extends DevicePanelFactory
{
  @Override
  void initDevice(final JPanel content, final Device dev, final StarterPanel owner)
  {
    // The warning row is added before the reachability check, so it also appears for unreachable
    // devices.
    this.addOpenJdkWarningRow(content, dev, owner);

    // For an unreachable device only the warning, the header, the details link and a placeholder
    // row are added, and no launch rows.
    if(!this.addTopRowsAndCheckIfReachable(content, dev, owner))
      return;

    content.add(new ContentRow(BtStarter.getString("device.start")));

    // Visualisation (java)
    this.addJavaControlRow(content, dev, owner);

    // Control_L
    content.add(new ContentRow(BtStarter.getString("device.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        // Unlike the applet rows, this row opens the device's web visualisation path in a browser
        // and does not switch cards.
        Epv3V3xx.this.tryStartBrowserForDevice(dev, "/web.visu/");
      }
    }));

    // Control_S
    this.addControlSRow(content, dev, owner);

    // Editor (java)
    this.addJavaEditorRow(content, dev, owner);

    // konfigurieren (java)
    // not for simulator and devices with last sernr number == 5
    if(dev.isVirtualDevice() == false && dev.getSernr().endsWith("5") == false)
      this.addConfigToolRow(content, dev, owner);
  }

  @Override
  void initDeviceDetails(final JPanel content, final Device dev, final StarterPanel owner)
  {
    content.add(new ContentRow(dev.getName()));

    content.add(new PropertyRow(BtStarter.getString("details.sernr"), dev.getSernr(), 1, Branding.COLORS.get("FG2")));
    content.add(new PropertyRow(BtStarter.getString("details.firmware"), dev.getVersion(), 1, Branding.COLORS.get("FG2")));

    content.add(new PropertyRow(BtStarter.getString("details.host"), dev.getHost(), 1, Branding.COLORS.get("FG2")));
    if(dev.getNetmask() != null && !"0.0.0.0".equals(dev.getNetmask()))
      content.add(new PropertyRow(BtStarter.getString("details.netmask"), dev.getNetmask(), 1, Branding.COLORS.get("FG2")));

    content.add(new PropertyRow(BtStarter.getString("details.port_http"), Integer.toString(dev.getHttpPort()), 1, Branding.COLORS.get("FG2")));
    content.add(new PropertyRow(BtStarter.getString("details.port_https"), Integer.toString(dev.getHttpsPort()), 1, Branding.COLORS.get("FG2")));

    // The block runs only outside the range 3.3.0 to 3.3.3. For firmware 3.3.2 both checks hold,
    // both negations are false and the block is skipped. For 3.4.0 isOlderOrEqual fails, and for
    // 3.2.9 isNewerOrEqual fails, so either one enters the block. Inside it the settings row is
    // still added only for real devices.
    if(!Version.isNewerOrEqual(dev.getVersion(), "3.3.0") || !Version.isOlderOrEqual(dev.getVersion(), "3.3.3"))
    {
      // no network settings panel for firmware 3.3.0/3.3.1/3.3.2/3.3.3
      // and none on simulators
    if(dev.isVirtualDevice() == false)
    {
      content.add(new ContentRow(BtStarter.getString("details.network_settings"), new MouseAdapter()
      {
        @Override
        public void mouseClicked(final MouseEvent e)
        {
          owner.showCard(PanelDeviceSettings.class, new DeviceSettingsPanelParameters(dev));
        }
      }));
    }
    }

    // testen
    if(dev.isVirtualDevice() == false)
    content.add(new ContentRow(BtStarter.getString("details.test_settings"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        // the stored admin password and eP string are encrypted
        char[] value = dev.decrypt(dev.getAdminPass());
        if(value != null && value.length > 0)
          dev.setTmpAdminPass(value);
        else
          dev.setTmpAdminPass(null);
        // The local decrypted buffer is handed to PasswordUtils.clear once it has been passed to
        // the device.
        PasswordUtils.clear(value);
  
        value = dev.decrypt(dev.getEpString());
        if(value != null && value.length > 0)
          dev.setTmpEpString(value);
        else
          dev.setTmpEpString(null);
        PasswordUtils.clear(value);
  
        // if we have decrypted values then handle as input from device login
        // open the devicetest panel
        if(dev.getTmpEpString() != null && dev.getTmpAdminPass() != null)
        {
          owner.showCard(PanelDeviceTest.class, new DeviceTestPanelParameters(dev));
        }
        // if we have not all needed credentials got to the login panel first
        else
        {
          // The callback stores the entered credentials as the same temporary values and then
          // opens the test panel, so both paths end in the same state.
          owner.showCard(PanelDeviceLogin.class,
            new DeviceLoginPanelParameters(dev, new Callback<Credentials,Void>()
            {
              @Override
              protected Void handle(Credentials credentials)
              {
                dev.setTmpAdminPass(credentials.getPassword());
                dev.setTmpEpString(credentials.getEpString());
  
                owner.showCard(PanelDeviceTest.class, new DeviceTestPanelParameters(dev));
                return null;
              }
            },7));
        }
      }
    }));

    // Cache leeren
    content.add(new ContentRow(BtStarter.getString("details.clear_cache"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        // The cache is cleared for this device only, and the user is taken back to the previous
        // card.
        ProductLoader.clearCache(dev);
        owner.showPreviousCard();
      }
    }));

    // Like network settings and testing, autostart setup is offered only for devices that are not
    // virtual.
    if(dev.isVirtualDevice() == false)
    // autostart 
    content.add(new ContentRow(BtStarter.getString("details.setupAutostart"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        owner.showCard(PanelDeviceAutostart.class, new DeviceAutostartPanelParameters(dev));
      }
    }));
  }

  @Override
  ProductLoader initDeviceTests(final JPanel content, final Device device, final StarterPanel owner)
  {
    // Every test row starts with the "..." placeholder until the listener marks it active and
    // later fills in a result.
    final PropertyRow gateway = new PropertyRow(BtStarter.getString("test.gateway"), "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow dns1 = new PropertyRow(BtStarter.getString("test.dns") + " #1", "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow dns2 = new PropertyRow(BtStarter.getString("test.dns") + " #2", "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow dns3 = new PropertyRow(BtStarter.getString("test.dns") + " #3", "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow extIP = new PropertyRow(BtStarter.getString("test.ping_ext_ip"), "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow extHost = new PropertyRow(BtStarter.getString("test.ping_ext_host"), "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow ntp1 = new PropertyRow(BtStarter.getString("test.ntp") + " #1", "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow ntp2 = new PropertyRow(BtStarter.getString("test.ntp") + " #2", "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow ntp3 = new PropertyRow(BtStarter.getString("test.ntp") + " #3", "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow knxTunnelingIA = new PropertyRow(BtStarter.getString("test.knx_tunneling_ia"), "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow timeReceiverJob = new PropertyRow(BtStarter.getString("test.time_recv_job"), "...", 1, 2, Branding.COLORS.get("FG2"));
    final PropertyRow timeSync = new PropertyRow(BtStarter.getString("test.time_sync"), "...", 1, 2, Branding.COLORS.get("FG2"));

    content.add(new ContentRow(BtStarter.getString("test.title")));

    content.add(gateway);

    content.add(dns1);
    content.add(dns2);
    content.add(dns3);

    content.add(extIP);
    content.add(extHost);

    content.add(ntp1);
    content.add(ntp2);
    content.add(ntp3);

    content.add(knxTunnelingIA);

    content.add(timeReceiverJob);

    content.add(timeSync);

    // Each row is registered with AbstractPanel.addAutoScroll in the order it was added to the
    // panel.
    AbstractPanel.addAutoScroll(content, gateway);
    AbstractPanel.addAutoScroll(content, dns1);
    AbstractPanel.addAutoScroll(content, dns2);
    AbstractPanel.addAutoScroll(content, dns3);
    AbstractPanel.addAutoScroll(content, extIP);
    AbstractPanel.addAutoScroll(content, extHost);
    AbstractPanel.addAutoScroll(content, ntp1);
    AbstractPanel.addAutoScroll(content, ntp2);
    AbstractPanel.addAutoScroll(content, ntp3);
    AbstractPanel.addAutoScroll(content, knxTunnelingIA);
    AbstractPanel.addAutoScroll(content, timeReceiverJob);
    AbstractPanel.addAutoScroll(content, timeSync);

    // A progress value reported for a test is used directly as an index here: 0 is not configured,
    // 1 is passed and 2 is failed.
    final String results[] =
    {
      BtStarter.getString("test.result.not_configured"),
      BtStarter.getString("test.result.passed"),
      BtStarter.getString("test.result.failed")
    };

    // The loader is created here, run on the thread below and returned to the caller.
    final EvbeLor3Loader loader = new EvbeLor3Loader(device);
    final ProgressListener listener = new ProgressListener()
    {
      // currentTest stays -1 until the first started call. All listener fields are read and
      // written only inside invokeLater lambdas, so they change on the event thread in the order
      // the events were posted.
      int currentTest = -1;
      PropertyRow currentRow;

      // configError becomes true on any failed result. ntpConfigured is ORed over tests 7 to 9, so
      // a single configured server is enough. jobsDateTime is taken from test 10 alone. For
      // example, results 0, 1, 0 for the three NTP tests and 0 for test 10 leave ntpConfigured
      // true and jobsDateTime false.
      boolean configError = false;
      boolean ntpConfigured = false;
      boolean jobsDateTime = false;

      @Override
      public void init(final int maxSubsteps)
      {
        // Only logs the substep count, and no row changes.
        System.out.println("init: " + maxSubsteps);
      }

      public void started(final int testNumber, final String name)
      {
        // Test numbers map to rows in a different order from the one shown: 10 is the time
        // receiver job, 11 is time sync and 12 is the tunneling row, even though the tunneling row
        // is displayed above the other two.
        EventQueue.invokeLater(() ->
        {
          this.currentTest = testNumber;
          switch(this.currentTest)
          {
            case 1:
              this.currentRow = gateway;
              break;
            case 2:
              this.currentRow = dns1;
              break;
            case 3:
              this.currentRow = dns2;
              break;
            case 4:
              this.currentRow = dns3;
              break;
            case 5:
              this.currentRow = extIP;
              break;
            case 6:
              this.currentRow = extHost;
              break;
            case 7:
              this.currentRow = ntp1;
              break;
            case 8:
              this.currentRow = ntp2;
              break;
            case 9:
              this.currentRow = ntp3;
              break;
            case 10:
              this.currentRow = timeReceiverJob;
              break;
            case 11:
              this.currentRow = timeSync;
              break;
            case 12:
              this.currentRow = knxTunnelingIA;
              break;
          }
          // The active row takes focus and shows the "active" text until its result arrives.
          this.currentRow.requestFocus();
          this.currentRow.setValue(BtStarter.getString("test.active"));
          // The layout is revalidated so the changed row text is laid out again.
          content.revalidate();
        });
      }

      public void progress(final int progress, final int progressMax)
      {
        EventQueue.invokeLater(() ->
        {
          // with a max of 100 the progress value 100, 101 or 102 signals
          // that the loader has finished or has been cancelled
          if(progressMax == 100)
          {
            // Only with a maximum of 100 are the values 100, 101 and 102 terminal. Any other value
            // falls through to the per-test update below. At 100 the time-source checks are made
            // before configError, so a configuration with neither time source or with both reports
            // that problem instead of the general error.
            switch(progress)
            {
              // if progress is 100 the loader is finished
              // check for errors if everything is fine
              case 100:
                // time sync configured neither or both automatically and by job?
                if(this.ntpConfigured == false && this.jobsDateTime == false)
                {
                  // Neither an NTP server nor a time receiver job is configured, so all three NTP
                  // rows and the job row are highlighted.
                  ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                  ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                  ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                  timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                  BtStarter.getInstance().showDialog(BtStarter.getString("test.result.timesync_title"), BtStarter.getString("test.result.timesync_none"));
                }
                else if(this.ntpConfigured == true && this.jobsDateTime == true)
                {
                  // Time is set both by NTP and by a job, so the same four rows are highlighted.
                  ntp1.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                  ntp2.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                  ntp3.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                  timeReceiverJob.setForeground(Branding.COLORS.get("HIGHLIGHT"));
                  BtStarter.getInstance().showDialog(BtStarter.getString("test.result.timesync_title"), BtStarter.getString("test.result.timesync_twice"));
                }
                else if(this.configError == true)
                  BtStarter.getInstance().showDialog(BtStarter.getString("test.result.error_title"), BtStarter.getString("test.result.error"));
                else
                  BtStarter.getInstance().showDialog(BtStarter.getString("test.result.success_title"), BtStarter.getString("test.result.success"));
                // Each terminal case returns, so values such as 100 never reach the three-entry
                // results lookup below.
                return;
              case 101:
                // A failed login sends the user back to the previous card and blocks further
                // device logins.
                BtStarter.getInstance().showDialog(BtStarter.getString("test.result.cancelled_title"), BtStarter.getString("test.result.cancelled_login_failed"));
                owner.showPreviousCard();
                owner.blockDeviceLogin();
                return;
              case 102:
                // The DHCP cancellation only shows a dialog and stays on the test panel.
                BtStarter.getInstance().showDialog(BtStarter.getString("test.result.cancelled_title"), BtStarter.getString("test.result.cancelled_dhcp"));
                return;
              default:
                break;
            }
          }

          // otherwise update the testcase
          System.out.println("====== > progress: " + progress + "/" + progressMax + " => " + results[progress]);

          // is an NTP server configured?
          // zero means not configured
          if(this.currentTest == 7 || this.currentTest == 8 || this.currentTest == 9)
            this.ntpConfigured |= (progress != 0);
          // do we have a time receiver job activated?
          // zero means not configured
          if(this.currentTest == 10)
            this.jobsDateTime = (progress != 0);
          // something has not been configured according to the rules
          // two means failed
          if(progress == 2)
          {
            // A failed result marks the whole run as erroneous and highlights the row of the test
            // that is running.
            this.configError = true;
            this.currentRow.setForeground(Branding.COLORS.get("HIGHLIGHT"));
          }

          // The result text replaces the "active" text on the row of the current test.
          this.currentRow.setValue(results[progress]);

          content.revalidate();
        });
      }
    };
    // The tests run off the event thread so the UI stays responsive. An IOException is printed
    // and reported to the user in an error dialog.
    new Thread(() ->
    {
      try
      {
        // performConfigurationTests blocks this worker thread, and its listener callbacks post
        // their UI work to the event thread.
        loader.performConfigurationTests(listener);
      }
      catch(IOException e)
      {
        e.printStackTrace();
        // The exception text is shown in a dialog on the event thread, and the rows keep whatever
        // state they last reached.
        EventQueue.invokeLater(() ->
          BtStarter.getInstance().showDialog(BtStarter.getString("test.result.error_title"), e.toString()));
      }
    })
      .start();
    // The loader is returned at once, while the tests may still be running on the worker thread.
    return loader;
  }

  /**
   * Clicking opens an applet card with a new EvbeLor3Loader and the configuration path. The row
   * label is reused as the card's title.
   */
  protected void addConfigToolRow(final JPanel content, final Device dev, final StarterPanel owner)
  {
    final String config = BtStarter.getString("device.configuration");
    content.add(new ContentRow(config, 1, Branding.COLORS.get("FG2"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev), "/bmxJava2/s_config.php", config));
      }
    }));
  }

  /**
   * This row opens the device's hic web path in a browser instead of an applet card.
   */
  protected void addControlSRow(final JPanel content, final Device dev, final StarterPanel owner)
  {
    content.add(new ContentRow(BtStarter.getString("device.hic"), 1, Branding.COLORS.get("FG2"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        Epv3V3xx.this.tryStartBrowserForDevice(dev, "/web/hic/");
      }
    }));
  }

  /**
   * Clicking opens an applet card for the visualisation path. Each click creates a new loader.
   */
  protected void addJavaControlRow(final JPanel content, final Device dev, final StarterPanel owner)
  {
    final String visu = BtStarter.getString("device.visualisation");
    content.add(new ContentRow(visu, 1, Branding.COLORS.get("FG2"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev), "/bmxJava2/s_visu.php", visu));
      }
    }));
  }

  /**
   * Clicking opens an applet card for the editor path, with the row label passed as the title.
   */
  protected void addJavaEditorRow(final JPanel content, final Device dev, final StarterPanel owner)
  {
    final String editor = BtStarter.getString("device.editor");
    content.add(new ContentRow(editor, 1, Branding.COLORS.get("FG2"), new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        owner.showCard(PanelStartApplet.class, new StartAppletPanelParameters(dev, new EvbeLor3Loader(dev), "/bmxJava2/s_edit.php", editor));
      }
    }));
  }

  /**
   * The warning row is drawn with two fixed colours, white and orange, instead of the branding
   * colours.
   */
  protected void addOpenJdkWarningRow(final JPanel content, final Device device, final StarterPanel owner)
  {
    content.add(new ContentPanel(BtStarter.getString("device.openjdk_warning_evbelor"),
                1, new Color(255,255,255), new Color(240,125,0)));
  }

  /**
   * The header and details link are always added, so the details stay available offline. The
   * method returns false after adding the unreachable placeholder row.
   */
  protected boolean addTopRowsAndCheckIfReachable(final JPanel content, final Device dev, final StarterPanel owner)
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

    if(!dev.isReachable())
    {
      content.add(new ContentRow(BtStarter.getString("device.unable_to_connect")));
      return false;
    }

    return true;
  }
}
