package com.ixredex.suzuki_app.http;

import android.graphics.Bitmap;

import com.ixredex.suzuki_app.utility.Utility;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCache;

import java.io.Serializable;
import java.net.URL;

/**
 * An article in a newsfeed. Immutable.
 */
public class FeedItem implements Comparable<FeedItem>, Serializable {
	private final String title, image, link, date;
    private final long order;

    /**
     * Initializes a feed article.
     * @param title The article title.
     * @param image A link to a thumbnail picture for the article. If no picture is available, {@code null}.
     * @param link A link to the article.
     * @param date Publication day.
     * @param order The timestamp of the order, for easy sorting.
     */
	FeedItem(String title, String image, String link, String date, long order) {
		this.title = title;
		this.image = image;
		this.link = link;
		this.date = date;
        this.order = order;
	}

    /**
     * The title of the article.
     * @return The title of the article.
     */
    public String getTitle() { return title; }

    /**
     * A thumbnail picture for the article.
     * @param width The required width of the image.
     * @param height The required height of the image.
     * @return The thumbnail, or {@code null}.
     */
    public Bitmap getImage(double width, double height) {
        byte[] content;
        try {
            DualCache<byte[]> cache = Cache.getInstance(1);
            // Images are cached under the hash of their URL. A miss downloads and stores the image
            // before decoding. A null URL or any load failure returns null.
            content = cache.get(Integer.toString(image.hashCode()));
            if(content==null)
                cache.put(Integer.toString(image.hashCode()), content =
                        Utility.load(new URL(image).openStream()));
            return Utility.loadHugeBitmap(content, width, height);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The link pointing to the article.
     * @return The link pointing to the article.
     */
    public String getLink() {
        return link;
    }

    /**
     * The publication date of the article.
     * @return The publication date of the article.
     */
    public String getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        // Only the timestamp counts, so two items with the same order are equal. Feed relies on
        // this to find the previously first item.
        return o instanceof FeedItem && ((FeedItem)o).order == order;
    }

    @Override
    public int compareTo(FeedItem other) {
        // Sorts by descending order. The difference is clamped to -1..1 before the int cast, so a
        // gap of 5000000000 ms gives 1 instead of a truncated value.
        return (int) Math.min(Math.max(other.order - order, -1), 1);
    }

    /**
     * The title of the feed, rendered as a string.
     */
    @Override
    public String toString() {
        return getTitle();
    }
}
