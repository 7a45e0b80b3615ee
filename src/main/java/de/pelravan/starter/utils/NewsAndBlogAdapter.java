/*
 * Downloads news and blog feeds in German or English, according to the default locale, and pulls
 * each item's title, link and publication date out with a regular expression into two lists.
 * update refills both lists and notifies Observers. An entry counts as new when it was published
 * after a last-visit timestamp kept in StarterPreferences; setLastVisit stores that timestamp
 * together with the titles currently loaded. One shared instance is reached through getInstance.
 */
package de.pelravan.starter.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.pelravan.starter.model.StarterPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsAndBlogAdapter extends Observable {
    /**
     * Reluctant groups with DOTALL let one match span line breaks while stopping at the first
     * closing tag; an item must contain title, link and pubDate in that order, and the captured
     * text is kept raw, without unescaping.
     */
    private static final String REGEX_FEED_ITEM = "<item>.*?<title>(.*?)</title>.*?<link>(.*?)</link>.*?<pubDate>(.*?)</pubDate>.*?</item>";

    public static final String NEWS_FEED_DE = "http://www.vendor.example/news_feed_de.xml";
    public static final String BLOG_FEED_DE = "http://www.vendor.example/blog_feed_de.xml";
    public static final String NEWS_FEED_EN = "http://www.vendor.example/news_feed_en.xml";
    public static final String BLOG_FEED_EN = "http://www.vendor.example/blog_feed_en.xml";

    /**
     * Locale.US makes English day and month names parse whatever the default locale is.
     */
    public final SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * Copy-on-write lists let getters and hasNewEntries iterate while update refills them.
     */
    private final CopyOnWriteArrayList<HomepageEntry> news = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<HomepageEntry> blog = new CopyOnWriteArrayList<>();
    private static volatile NewsAndBlogAdapter INSTANCE;

    public class HomepageEntry {
        public URL url;
        public String title;
        /**
         * Publication time in epoch milliseconds.
         */
        public long pub;

        public HomepageEntry(URL url, String title, long pub) {
            this.url = url;
            this.title = title;
            this.pub = pub;
        }

        public boolean isNew() {
            // A strict comparison: an entry published exactly at the last visit is not new, and
            // with no stored visit, which counts as 0, every entry with a positive timestamp is
            // new.
            return pub > getLatestVisit();
        }
    }

    private NewsAndBlogAdapter() {

    }

    public long getLatestVisit() {
        String visit = StarterPreferences.getInstance().getProperty("NewsAndBlogAdapter.lastVisit");
        if (visit != null) {
            // The stored value is decimal milliseconds; any other text makes parseLong throw.
            return Long.parseLong(visit);
        } else {
            return 0L;
        }
    }
    public void setLastVisit(long ts) {
        StarterPreferences.getInstance().putProperty("NewsAndBlogAdapter.lastVisit", Long.toString(ts));
        // Titles from both lists go into a set, so a title in both is stored once, as a JSON
        // string array.
        Set<String> alreadyVisitedTitles = new HashSet<>();
        for (HomepageEntry entry : news) {
            alreadyVisitedTitles.add(entry.title);
        }
        for (HomepageEntry entry : blog) {
            alreadyVisitedTitles.add(entry.title);
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            String json = mapper.writeValueAsString(alreadyVisitedTitles.toArray(new String[0]));
            StarterPreferences.getInstance().putProperty("NewsAndBlogAdapter.visitedEntries", json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void parse(String input, CopyOnWriteArrayList<HomepageEntry> list) {
        Pattern pattern = Pattern.compile(REGEX_FEED_ITEM, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            if (matcher.groupCount() == 3) {
                try {
                    String _url = matcher.group(2);
                    if (!_url.startsWith("http")) {
                        _url = "http://"+_url;
                    }
                    // A bad date or URL skips only that item; the remaining matches are still
                    // added.
                    Date pub = df.parse(matcher.group(3));

                    list.add(new HomepageEntry(new URL(_url), matcher.group(1), pub.getTime()));
                } catch (MalformedURLException | ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void load(String url, CopyOnWriteArrayList<HomepageEntry> list) {
        BufferedReader breader = null;
        try {
            URL contactUrl = new URL(url);
            URLConnection connection = contactUrl.openConnection();

            // Lines are joined with "\n" so the pattern sees the whole document as one string.
            breader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = breader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            parse(sb.toString(), list);
        } catch (IOException e) {
            // On a read failure the list keeps what it had, which is empty when called from
            // update.
            e.printStackTrace();
        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (Exception ex1) {
                }
            }
        }
    }

    public void update() {
        // Clearing first means readers see empty or partly filled lists while the feeds download
        // on the calling thread, and observers are notified even if both loads fail.
        news.clear();
        blog.clear();

        if ("de".equals(Locale.getDefault().getLanguage())) {
            load(NEWS_FEED_DE, news);
            load(BLOG_FEED_DE, blog);
        } else {
            load(NEWS_FEED_EN, news);
            load(BLOG_FEED_EN, blog);
        }
        setChanged();
        notifyObservers();
    }

    public boolean hasNewEntries() {
        boolean ret = false;
        for (HomepageEntry entry : news) {
            ret = ret || entry.isNew();
        }
        for (HomepageEntry entry : blog) {
            ret = ret || entry.isNew();
        }
        return ret;
    }

    /**
     * Returns a snapshot array; later updates do not change it.
     */
    public HomepageEntry[] getNews() {
        return news.toArray(new HomepageEntry[0]);
    }

    public HomepageEntry[] getBlog() {
        return blog.toArray(new HomepageEntry[0]);
    }

    public static NewsAndBlogAdapter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NewsAndBlogAdapter();
        }
        return INSTANCE;
    }

}
