/*
 * Lists the newest news and blog entries from the news adapter, each as a row that opens its URL
 * in the browser and is highlighted while flagged as new. Each showInfo call rebuilds the rows and
 * then stores the current time as the last visit.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.params.NewsPanelParameters;
import de.pelravan.starter.utils.NewsAndBlogAdapter;
import de.evbelor.utils.BrowserLauncher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

public class PanelNews extends AbstractPanel<NewsPanelParameters>
{
	/**
	 * Upper limits on the rows shown per section.
	 */
	public static final int SHOW_NEWS_ENTRIES = 4;
	public static final int SHOW_BLOG_ENTRIES = 4;

	public static final String PANEL_KEY = PanelNews.class.getName();

	public PanelNews(StarterPanel d)
	{
		super(d);
		init();
	}

	@Override
	public void showInfo(NewsPanelParameters params)
			throws IllegalArgumentException
	{
		content.removeAll();
		NewsAndBlogAdapter.HomepageEntry[] news = NewsAndBlogAdapter.getInstance().getNews();
		// With no news entries both the heading and the rows are left out.
		if (news.length > 0)
		{
			content.add(new ContentRow(BtStarter.getString("news.news")));
			// Example: with 2 news entries both are shown, with 7 only the first 4.
			for (int i=0;i<Math.min(SHOW_NEWS_ENTRIES,news.length); i++)
			{
				NewsAndBlogAdapter.HomepageEntry entry = news[i];
				content.add(new ContentRow(entry.title, 1, entry.isNew() ? Branding.COLORS.get("HIGHLIGHT") : Branding.COLORS.get("FG2"),
						new MouseAdapter()
						{
							@Override
							public void mouseClicked(MouseEvent evt)
							{
								// An IOException from opening the browser is only printed; the
								// panel stays as it is.
								try
								{
									BrowserLauncher.openURL(entry.url.toString());
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						}));
			}

		}

		NewsAndBlogAdapter.HomepageEntry[] blog = NewsAndBlogAdapter.getInstance().getBlog();
		if (blog.length > 0)
		{
			content.add(new ContentRow(BtStarter.getString("news.blog")));
			for (int i=0;i<Math.min(SHOW_BLOG_ENTRIES,blog.length); i++)
			{
				NewsAndBlogAdapter.HomepageEntry blogEntry = blog[i];
				content.add(new ContentRow(blogEntry.title, 1, blogEntry.isNew() ? Branding.COLORS.get("HIGHLIGHT") : Branding.COLORS.get("FG2"),
						new MouseAdapter()
						{
							@Override
							public void mouseClicked(MouseEvent evt)
							{
								try
								{
									BrowserLauncher.openURL(blogEntry.url.toString());
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						}));
			}

		}
		
		// The previous visit time is printed before it is overwritten, and the highlight colors
		// above were chosen before this update.
		System.out.println("Last Visit " + NewsAndBlogAdapter.getInstance().getLatestVisit());
		NewsAndBlogAdapter.getInstance().setLastVisit(System.currentTimeMillis());
	}
}
