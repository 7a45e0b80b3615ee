/*
 * Builds the settings page once in init: switches for caching, news display and, on Windows only,
 * custom memory allocation, then a language selector, a protocol choice and one row per log file
 * that opens the file with the desktop's default application. Each input writes its value straight
 * into the shared Settings object and saves preferences on every change. repaint re-reads the
 * localized texts so the labels follow a language change.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.InputBooleanRow;
import de.pelravan.starter.gui.InputEnumRow;
import de.pelravan.starter.gui.LocaleSelectContentRow;
import de.pelravan.starter.gui.panels.params.SettingsPanelParameters;
import de.pelravan.starter.model.Settings;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.model.SupportedProtocolScheme;
import de.pelravan.starter.utils.logging.LogFile;
import de.pelravan.starter.utils.logging.Logging;
import de.pelravan.starter.utils.os.SupportedOperatingSystem;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Optional;

public class PanelSettings extends AbstractPanel<SettingsPanelParameters>
{
	public static final String PANEL_KEY = PanelSettings.class.getName();
	/**
	 * Formats log times as weekday abbreviation, day.month.year and 24-hour time, in the default
	 * locale; used only for the log rows.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd.MM.yyyy HH:mm");
	private InputBooleanRow useCaching, useWinCustomMemoryAlloc,showNews;
	private InputEnumRow<SupportedProtocolScheme> protocolSelector;
	private ContentRow headerSettings,headerLogs;
	private LocaleSelectContentRow selectTest;

	public PanelSettings(StarterPanel d)
	{
		super(d);
		init();
	}

	@Override
	protected void init()
	{
		super.init();

		Settings settings = StarterPreferences.getInstance().getSettings();

		// The lambda reads the useCaching field, which is assigned by the time the user can click
		// it.
		useCaching = new InputBooleanRow(BtStarter.getString("settings.caching_active"), (e)->
		{
			settings.setUseCaching(useCaching.isSelected());
			StarterPreferences.getInstance().save();
		});
		useCaching.setSelected(settings.isUseCaching());

		// Created even when branding hides it, so the field is never null; it is added to the page
		// only if SHOW_NEWS is set.
		showNews = new InputBooleanRow(BtStarter.getString("settings.show_news"), (e)->
		{
			settings.setShowNews(showNews.isSelected());
			StarterPreferences.getInstance().save();
		});
		showNews.setSelected(settings.isShowNews());
		
		protocolSelector = new InputEnumRow<>(SupportedProtocolScheme.class, BtStarter.getString("settings.protocol"), (e) ->
		{
			settings.setProtocolToUse(protocolSelector.getSelectedItem());
			StarterPreferences.getInstance().save();
		});
		protocolSelector.setSelectedItem(settings.getProtocolToUse());

		headerSettings = new ContentRow(BtStarter.getString("settings.settings"));
		content.add(headerSettings);
		content.add(useCaching);
		// Off Windows this row is never created and the field stays null.
		if (SupportedOperatingSystem.currentlyDetected(SupportedOperatingSystem.WINDOWS))
		{
			useWinCustomMemoryAlloc = new InputBooleanRow(BtStarter.getString("settings.custom_memory_alloc"), (e)->
			{
				settings.setUseWinCustomMemoryAlloc(useWinCustomMemoryAlloc.isSelected());
				StarterPreferences.getInstance().save();
			});
			useWinCustomMemoryAlloc.setSelected(settings.useWinCustomMemoryAlloc());
			content.add(useWinCustomMemoryAlloc);
		}

		if(Branding.isTrue("SHOW_NEWS"))
			content.add(showNews);

		selectTest = new LocaleSelectContentRow(BtStarter.getString("settings.language"),1, Branding.COLORS.get("FG2"));
		content.add(selectTest);
		content.add(protocolSelector);

		headerLogs = new ContentRow(BtStarter.getString("settings.logs"));
		content.add(headerLogs);
		// Log rows are built only here, so the list reflects the log files present when init ran.
		for(LogFile log : Logging.getLogFiles())
		{
			content.add(new ContentRow(sdf.format(log.getTime()), 1, Branding.COLORS.get("FG2"),
					new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					try
					{
						// Opens the log file with the system's default application; an IOException
						// is only printed.
						Desktop.getDesktop().open(log.getFile());
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
			}));
		}
	}

	@Override
	public void repaint()
	{
		super.repaint();

		// Each label is re-read from the localized strings; fields that are still null, such as
		// useWinCustomMemoryAlloc off Windows or any field before init has assigned it, are
		// skipped.
		Optional.ofNullable(selectTest).ifPresent((x)->{selectTest.setText(BtStarter.getString("settings.language"));});
		Optional.ofNullable(useWinCustomMemoryAlloc).ifPresent((x)->{useWinCustomMemoryAlloc.setText(BtStarter.getString("settings.custom_memory_alloc"));});
		Optional.ofNullable(protocolSelector).ifPresent((x)->{protocolSelector.setText(BtStarter.getString("settings.protocol"));});
		Optional.ofNullable(useCaching).ifPresent((x)->{useCaching.setText(BtStarter.getString("settings.caching_active"));});
		Optional.ofNullable(showNews).ifPresent((x)->{showNews.setText(BtStarter.getString("settings.show_news"));});

		Optional.ofNullable(headerSettings).ifPresent((x)->{headerSettings.setText(BtStarter.getString("settings.settings"));});
		Optional.ofNullable(headerLogs).ifPresent((x)->{headerLogs.setText(BtStarter.getString("settings.logs"));});
	}
}
