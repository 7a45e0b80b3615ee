/*
 * Builds the start screen: one row per remembered device, followed by navigation rows to
 * discovery, adding a device, an optional virtual device, optional news, settings and about.
 * showInfo rebuilds the list from the remembered device pool on each call and keeps the device
 * rows in deviceRows by pool index. While the panel is visible, discovery runs with a listener
 * that copies discovered data into the remembered device with the same serial number, refreshes
 * its row and saves preferences. Observers on the news adapter and the device pool recolor the
 * news row or refresh device rows on the event thread.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.params.DevicePanelParameters;
import de.pelravan.starter.gui.panels.params.DiscoveryPanelParameters;
import de.pelravan.starter.gui.panels.params.IntroPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.utils.NewsAndBlogAdapter;
import de.pelravan.starter.utils.discovery.DiscoveryListener;
import de.pelravan.starter.utils.discovery.DiscoveryService;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PanelIntro extends AbstractPanel<IntroPanelParameters>
{
	/**
	 * Row for one remembered device; it keeps the device so the listeners can match it and redraw
	 * its label and icon through update.
	 */
	class DeviceRow extends ContentRow
	{
		Device dev;
		public DeviceRow(final Device dev, final PanelIntro intro)
		{
			// The row starts with empty text and update fills it in once dev is assigned, because
			// the superclass call must come first; the anonymous mouse listener uses the
			// constructor parameter dev, not the field.
			super("", 1, Branding.COLORS.get("FG2"),
					new MouseAdapter()
					{
						@Override
						public void mouseClicked(MouseEvent e)
						{
							// Left click opens the device panel for this device, right click shows
							// a popup with a single Delete action, and any other button does
							// nothing.
							switch (e.getButton())
							{
								case MouseEvent.BUTTON1:
									owner.showCard(PanelDevice.class, new DevicePanelParameters(dev));
									break;

								case MouseEvent.BUTTON3:
								{
									JPopupMenu menu = new JPopupMenu();
									menu.add(new JMenuItem(new AbstractAction("Delete")
									{

										@Override
										public void actionPerformed(ActionEvent e)
										{
											// Delete clears the product cache for the device and
											// removes it from the remembered pool, then calls
											// showInfo so the whole list and deviceRows are
											// rebuilt without it.
											ProductLoader.clearCache(dev);
											StarterPreferences.getInstance().getRememberedDevicePool().removeDevice(dev);
											intro.showInfo(new IntroPanelParameters());
											intro.revalidate();
										}
									}));
									menu.show(e.getComponent(), e.getX(), e.getY());
									break;
								}
							}
						}
					});
			this.dev = dev;
			update();
		}

		private void update()
		{
			// Example: a device named "Lab" with serial number 1234 shows as "Lab (1234)";
			// reachable devices get the FG2 color and the ok icon, unreachable ones FG3 and the
			// error icon.
			this.label.setText(dev.getName() + " (" + dev.getSernr() + ")");
			this.label.setForeground(Branding.COLORS.get((dev.isReachable() ? "FG2" : "FG3")));
			setIcon(dev.isReachable() ? StarterPanel.getIconOk() : StarterPanel.getIconError());
		}
	}

	private ContentRow newsRow;
	/**
	 * Same length and order as the pool's device array at the last showInfo call.
	 */
	private DeviceRow[] deviceRows;

	private final DiscoveryService discovery = DiscoveryService.getInstance();
	private final DiscoveryListener listener = new DiscoveryListener()
	{
		@Override
		public void deviceAdded(Device d)
		{
			checkDeviceInfo(d);
		}
		@Override
		public void deviceUpdated(Device d)
		{
			checkDeviceInfo(d);
		}
		@Override
		public void discoveryStarted() {	}
		@Override
		public void discoveryStopped() {	}

		// Matches only by serial number, so a row whose device has no serial number never matches;
		// on a match the name, host, HTTP port, netmask and version are overwritten, the row is
		// redrawn, restartUpdate is called on the pool and preferences are saved.
		private void checkDeviceInfo(Device d)
		{
			for (DeviceRow r : deviceRows)
			{
				// slots of skipped (null or virtual) devices stay empty
				if (r != null && r.dev.getSernr() != null && r.dev.getSernr().equals(d.getSernr()))
				{
					Device dev = r.dev;
					dev.setName(d.getName());
					dev.setHost(d.getHost());
					dev.setHttpPort(d.getHttpPort());
					dev.setNetmask(d.getNetmask());
					dev.setVersion(d.getVersion());
					r.update();
					StarterPreferences.getInstance().getRememberedDevicePool().restartUpdate(dev);
					StarterPreferences.getInstance().save();
				}
			}
		}
	};

	public PanelIntro(StarterPanel d)
	{
		super(d);

		init();

		// The observer may be notified off the event thread, so the recolor is posted with
		// invokeLater; newsRow stays null until showInfo has added a news row.
		NewsAndBlogAdapter.getInstance().addObserver((o, arg) -> EventQueue.invokeLater(() ->
		{
			if (newsRow != null)
				newsRow.setTextColor(NewsAndBlogAdapter.getInstance().hasNewEntries() ? Branding.COLORS.get("HIGHLIGHT") : Branding.COLORS.get("FG1"));
		}));

		// Matches rows by equals on the device rather than by serial number and only looks at rows
		// currently in content.
		StarterPreferences.getInstance().getRememberedDevicePool().addDevicePropertyListener((device) -> {
			EventQueue.invokeLater(()  ->
			{
				for (Component comp : content.getComponents())
				{
					if (comp instanceof DeviceRow)
					{
						DeviceRow r = (DeviceRow) comp;
						if (r.dev.equals(device))
							r.update();
					}
				}
			});
		});

		// Discovery runs only while the panel is shown; the listener is added before discovery
		// starts and removed before it stops.
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				discovery.addDiscoveryListener(listener);
				discovery.startDiscovery();
			}

			@Override
			public void componentHidden(ComponentEvent e)
			{
				discovery.removeDiscoveryListener(listener);
				discovery.stopDiscovery();
			}
		});
	}

	@Override
	public void showInfo(IntroPanelParameters params) throws IllegalArgumentException
	{
		content.removeAll();

		Device[] devices = StarterPreferences.getInstance().getRememberedDevicePool().getDevices();
		deviceRows = new DeviceRow[devices.length];

		// The devices heading depends only on the pool size, so it appears even when every entry
		// is null or virtual.
		if (devices.length > 0)
		{
			content.add(new ContentRow(BtStarter.getString("intro.devices")));
			for (int i = 0; i < devices.length; i++)
			{
				Device d = devices[i];
				if (d != null && !d.isVirtualDevice())
				{
					DeviceRow r = new DeviceRow(d, this);
					deviceRows[i] = r;
					content.add(r);
				}
			}
		}

		content.add(new ContentRow(BtStarter.getString("intro.search_devices"), 0, Branding.COLORS.get("FG1"),
				new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent evt)
					{
						owner.showCard(PanelDiscovery.class, new DiscoveryPanelParameters());
					}
				}));

		content.add(new ContentRow(BtStarter.getString("intro.add_device"), 0, Branding.COLORS.get("FG1"),
				new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent evt)
					{
						owner.showCard(PanelAddDevice.class, null);
					}
				}));

		if (Branding.isTrue("VIRTUAL_DEVICE_AVAILABLE"))
		{
			content.add(new ContentRow(BtStarter.getString("intro.virtual_device"), 0, Branding.COLORS.get("FG1"),
					new MouseAdapter()
					{
						@Override
						public void mouseClicked(MouseEvent evt)
						{
							owner.showCard(PanelVirtualDeviceConfig.class, null);
						}
					}));
		}

		// The news row needs both the user setting and the branding flag; when skipped, newsRow
		// keeps whatever row the previous call created.
		if(StarterPreferences.getInstance().getSettings().isShowNews() && Branding.isTrue("SHOW_NEWS"))
		{
			newsRow = new ContentRow(BtStarter.getString("intro.news_blog"), 0,
					NewsAndBlogAdapter.getInstance().hasNewEntries() ? Branding.COLORS.get("HIGHLIGHT") : Branding.COLORS.get("FG1"),
					new MouseAdapter()
					{
						@Override
						public void mouseClicked(MouseEvent evt)
						{
							owner.showCard(PanelNews.class, null);
						}
					});
			content.add(newsRow);
		}

		content.add(new ContentRow(BtStarter.getString("intro.settings"), 0, Branding.COLORS.get("FG1"),
				new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent evt)
					{
						owner.showCard(PanelSettings.class, null);
					}
				}));

		content.add(new ContentRow(BtStarter.getString("intro.about"), 0, Branding.COLORS.get("FG1"),
				new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent evt)
					{
						owner.showCard(PanelAbout.class, null);
					}
				}));
	}
}
