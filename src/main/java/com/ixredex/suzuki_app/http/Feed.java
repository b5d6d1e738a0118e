package com.ixredex.suzuki_app.http;

import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragments.HomeFragment;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.Utility;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * List of feeds for the application which can be downloaded, parsed and cached.
 */
public enum Feed {
    /**
     * The NEWS feed from the brand website.
     */
	NEWS("https://news.example/feed/",
    		"rss/channel/item", "title", "description", "link", "pubDate", "EEE, dd MMM yyyy HH:mm:ss ZZZZZ"),
    /**
     * The EVENT feed from the brand website.
     */
	EVENT("https://news.example/eventfeed/",
    		"rss/channel/item", "title", "description", "link", "description", "EEE, dd MMM yyyy HH:mm"),
    /**
     * The FACEBOOK feed from the brand's Facebook page.
     */
	FACEBOOK("https://graph.facebook.com/v2.5/oauth/access_token?client_id=YOUR_APP_ID&" +
                 "client_secret=YOUR_APP_SECRET&grant_type=client_credentials",
    		"data", "message", "attachments/data[1]/subattachments/data[1]/media/image/src", "id", "created_time", "yyyy-MM-dd'T'HH:mm:ssZZZZZ"),
    /**
     * The YOUTUBE feed from the brand's YouTube channel.
     */
	YOUTUBE("https://www.youtube.com/feeds/videos.xml?channel_id=YOUR_CHANNEL_ID",
    		"feed/entry", "title", "media:group/media:thumbnail/@url", "link/@href", "published", "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
	;

    /** The XPath parser */
    private static final XPath XPATH = XPathFactory.newInstance().newXPath();

    /** RegEx patterns for the event format from the brand website. */
    private static final Pattern EVENT_START_DATE_PATTERN = Pattern.compile("(?<=START: )(.*)(?=END:)");
    private static final Pattern EVENT_END_DATE_PATTERN   = Pattern.compile("(?<=END: )(.*)(?=<br)");
    private static final Pattern EVENT_IMAGE_PATTERN      = Pattern.compile("(https?)\\S*(png|jpg|jpeg|gif)");

    /** Date and time display patterns for the application. */
    private static final DateFormat APP_DATE_FORMAT    = new SimpleDateFormat("EE, dd.MM.yyyy");
    private static final DateFormat APP_PERIOD_FORMAT  = new SimpleDateFormat("dd.MM.yyyy");

    /** Cache for storing feed articles in memory and on disk. */
    private static final DualCache<byte[]> cache = new DualCacheBuilder<>("FeedCache", 1, byte[].class)
            .useDefaultSerializerInRam(64 * 1024).useDefaultSerializerInDisk(64 * 1024, true);

    /** How many articles were posted in a feed since the last loading. */
    private int unread;

    /** Is the feed already loaded from cache, or does it have to be downloaded and recached? */
    private boolean loaded=false;

    /** URL for downloading the feed. */
    private final String url;

    /** XPath (for RSS feeds) or JSON path (for Facebook) expressions for selecting the various articles. */
    private final String path;

    /** XPath (for RSS feeds) or JSON path (for Facebook) expressions for extracting the article data. */
    private final String titlePath, imagePath, linkPath, datePath;

    /** How timestamps are formatted in the feed. */
    private final DateFormat dateFormat;

    /** Minimal constructor. */
    Feed(String url, String path, String titlePath, String imagePath, String linkPath, String datePath,
            String dateFormat) {
		this.url = url;
		this.path = path;
		this.titlePath = titlePath;
		// Load strips every "media:" prefix from YouTube content before parsing, so the image
		// expression must lose it too or it would match nothing.
		this.imagePath = imagePath.replace("media:", "");
		this.linkPath = linkPath;
		this.datePath = datePath;
        this.dateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
	}

    /**
     * Key for the cache.
     * @return The key.
     */
    private String getCacheKey() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Evaluate XPath/JSON path expressions against a feed article.
     * @param node The article. Formatted as an XML input source or JSONObject.
     * @param expr The path of the requested data element. For example, {@code /rss/channel/item[1]/title} would
     *             return the first title of an rss feed. For JSON, the same slash separated form is used, with
     *             1-based array indices in brackets, e.g. {@code /data[1]/message}.
     * @return The number of matches, if the expression starts with {@code count(}, otherwise, the string located at the
     *         path, or {@code null} if no element exists at that path.
     */
    private static String eval(Object node, String expr) {
        try {
            if(node instanceof InputSource) {
                InputSource rss = (InputSource)node;
                // Rewinds to the mark set in load. XPath consumes the stream, so without this
                // every evaluation after the first would read an exhausted stream.
                rss.getByteStream().reset();
                return XPATH.evaluate(expr, rss);
            } else {
                // JSON Facebook parser
                boolean count = expr.toLowerCase().startsWith("count(");
                // Strips the wrapper, e.g. "count(/data)" becomes "/data". The count is then the
                // length of the array found there.
                if (count)
                    expr = expr.substring(6, expr.length() - 1);
                // Drops the leading slash and walks one segment at a time, e.g. "/data[2]/message"
                // gives "data[2]", then "message".
                String[] path = expr.substring(1).split("/");
                for(String p : path) {
                    int bra = p.indexOf('[');
                    node = ((JSONObject)node).get(bra < 0 ? p : p.substring(0, bra));
                    if(bra >=0)
                        node = ((JSONArray)node).get(Integer.parseInt(p.substring(bra + 1, p.length()-1))-1);
                }

                // The cast fails unless the final value is an array (for count) or a string. That
                // exception is caught below.
                return count ? Integer.toString(((JSONArray)node).length()) : (String)node;
            }
        } catch (Exception e) {
            // A missing key, wrong type, bad index or XPath error all come back as null. For XML,
            // a path that selects nothing yields an empty string instead, as XPath string
            // conversion does.
            return null;
        }
    }

    /**
     * Finds the largest matching substring in a string.
     * @param content Where to search for the substring.
     * @param pattern The RegEx pattern to match.
     * @return The largest substring matching the RegEx pattern, or {@code null}  if none was found.
     */
    private static String match(String content, Pattern pattern) {
        Matcher matcher = pattern.matcher(content);
        String result = null;
        int longest = 0;
        // Scans every match and keeps the longest. Returns null when nothing matches.
        while (matcher.find()) {
            String match = matcher.group();
            int len = match.length();
            int diff = len - longest;
            // On equal length, the lexicographically greater match wins.
            if (diff > 0 || (diff==0 && match.compareTo(result) > 0)) {
                result = match;
                longest = len;
            }
        }

        return result;
    }

    /**
     * Parses the date and time of an event article.
     * @param date The date and time in a feed specific format.
     * @param dateFmt The format of the date and time.
     * @return Timestamp or {@code -1} if the value could not be parsed.
     */
    private static long parse(String date, DateFormat dateFmt) {
        try {
            // A null date, or one that does not fit the format, yields -1 instead of an exception.
            if(date!=null) return dateFmt.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Formats a timestamp according to a given format.
     * @param millis A timestamp.
     * @param dateFmt The display format.
     * @return A human-readable timestamp.
     * @throws IOException
     */
    private static String format(long millis, DateFormat dateFmt) throws IOException {
        return dateFmt.format(new Date(millis));
    }

	/**
     * Load the articles of a feed, and cache them. If cached results exist and {@code loaded} is {@code true}, do
     * not download the articles again but use the cache.
     * @return All articles in the feed.
     */
    public List<FeedItem> load() throws Exception {
        List<FeedItem> old;
        try {
            // If the cached list cannot be read or deserialized, old stays empty and the feed is
            // downloaded.
            old = (List<FeedItem>) new ObjectInputStream(new ByteArrayInputStream(cache.get(getCacheKey()))).readObject();
            // The cache is served only after this feed was downloaded once in this process. The
            // first call always downloads and uses the cached list only to count new articles.
            if(loaded) {
                // The unread count is kept only on a tablet showing the home fragment. Otherwise,
                // serving from cache clears it.
                if(!LayoutUtility.isTablet(MainActivity.activity) || !(MainActivity.activity.currentFragment instanceof HomeFragment))
                    unread = 0;
                return old;
            }
        } catch(Exception e) {
            old = Collections.emptyList();
        }

		URL url = new URL(Url.rebase(this.url));
        byte[] content = Utility.load(url.openStream());
        // For Facebook, the first request returns only an access token. The posts come from a
        // second request that carries it.
        if(this == FACEBOOK) {
            url = new URL(Url.rebase(
                "https://graph.facebook.com/v2.5/ExampleMotorcyclePage/posts?" +
                "fields=id,created_time,message,attachments&access_token=" +
                new JSONObject(new String(content)).getString("access_token")
            ));
            content = Utility.load(url.openStream());
        }

        // Turning the default namespace declaration into a plain attribute and dropping the
        // "media:" prefixes lets the unprefixed XPath expressions match.
        if(this == YOUTUBE)
            content = new String(content).replace(" xmlns=", " _=").replace("media:", "").getBytes();

        Object node = this==FACEBOOK ? new JSONObject(new String(content)) :
            new InputSource(new ByteArrayInputStream(content) {{
                mark(Integer.MAX_VALUE);
            }});

        List<FeedItem> result;
        // Counts the items once. Each item is then read by a 1-based index, e.g.
        // "/rss/channel/item[3]/title".
        int count = Integer.parseInt(eval(node, "count(/" + path + ")"));
		result = new ArrayList<>(count);
        for (int i = 1; i <= count; i++) {
            String item = "/" + this.path + "[" + i + "]/";
            String title = eval(node, item +			titlePath);
            String image = eval(node, item +			imagePath);
            String link = eval(node, item +				linkPath);
            String date  = eval(node, item +			datePath);

            // A Facebook post without a message takes its first attachment's description, unless
            // that attachment is an event. It then falls back to the attachment's title.
            if(this==FACEBOOK && title==null) {
                if(!"event".equals(eval(node, item + "attachments/data[1]/type")))
                    title = eval(node, item + "attachments/data[1]/description");
                if(title==null)
                    title = eval(node, item + "attachments/data[1]/title");
            }

            // For these feeds the image expression selects the description text, and the longest
            // image URL found in it is used.
            if(this==NEWS || this==EVENT)
                image = match(image, EVENT_IMAGE_PATTERN);
            else if(this==FACEBOOK && image==null)
                image = eval(node, item + "attachments/data[1]/media/image/src");

            // The link expression selects the post id, which becomes a page URL here.
            if(this==FACEBOOK)
                link  = "https://facebook.com/" + link;

            // end stays -1 for every feed but EVENT, so the expiry check below never drops those
            // items.
            long timestamp, end = -1;
            if(this==EVENT) {
                // For events the date expression also selects the description. The start is the
                // text between "START: " and "END:" with "<br/>" removed; an item without it is
                // skipped. The end is the text between "END: " and "<br".
                String startdate = match(date, EVENT_START_DATE_PATTERN);
                if(startdate==null)
                    continue;
                timestamp = parse(startdate.replace("<br/>", ""), dateFormat);

                String enddate  = match(date, EVENT_END_DATE_PATTERN);
                end = parse(enddate, dateFormat);

                date = format(timestamp, APP_PERIOD_FORMAT) + " - " +
                       format(end, APP_PERIOD_FORMAT);
            } else
                date = format(timestamp = parse(date, dateFormat), APP_DATE_FORMAT);

            // Drops events whose end has passed and items with a null or blank title. An event
            // whose end could not be parsed (-1) is kept.
            if((end < 0 || System.currentTimeMillis() <= end) && title!=null && !title.trim().isEmpty())
                result.add(new FeedItem(title, image, link, date, timestamp));
		}
		
		// FeedItem sorts newest first. Events are reversed so the earliest comes first.
		Collections.sort(result);
		if(this==EVENT)
            Collections.reverse(result);

        // unread is the index of the previously first item in the new list: new [c, b, a] with old
        // first a gives 2. With no cached list, or if that item is gone, every item counts as
        // unread. Matching compares timestamps only.
        unread = old.isEmpty() || (unread = result.indexOf(old.get(0))) <0 ? result.size() : unread;

        // The list is stored as Java-serialized bytes under this feed's key and is read back the
        // same way above.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new ObjectOutputStream(bos).writeObject(result);
        cache.put(getCacheKey(), bos.toByteArray());

        // Later calls in this process return the cached list.
        loaded = true;
		return result;
	}

    /**
     * The number of unread articles in the feed.
     * @return The number of unread articles in the feed.
     */
    public int unread() { return unread; }
}
