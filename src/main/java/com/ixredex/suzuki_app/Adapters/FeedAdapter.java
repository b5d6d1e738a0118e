/*
 * Builds one feed section per Feed. It inflates a header with an icon, a label and optional "more"
 * controls, then loads the feed's items on a HandlerThread of its own. Items show in a horizontal
 * RecyclerView or, when the items container is a plain ViewGroup, as a single bound row. One
 * handleMessage serves both handlers: LOAD_FEED and LOAD_ITEM go to the network handler, which
 * posts SHOW_FEED and SHOW_ITEM to the UI handler. An item's image view carries its FeedItem and
 * then the loaded bitmap in its tag, and the row carries the link. destroy ends the thread.
 */
package com.ixredex.suzuki_app.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.http.Feed;
import com.ixredex.suzuki_app.http.FeedItem;
import com.ixredex.suzuki_app.utility.ColorUtility;

import java.util.Collections;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter implements Handler.Callback, View.OnClickListener {

    /**
     * Builds one adapter per feed, pairing feeds[i] with itemRows[i], so itemRows must be at least
     * as long as feeds. The argument named itemLayout reaches the constructor as rootLayout and is
     * shared by every feed; itemRows[i] becomes that feed's item layout. Each adapter adds its
     * root to itemsView and starts its thread at once.
     */
    public static FeedAdapter[] create(Activity activity, LayoutInflater inflater, ViewGroup itemsView, int itemLayout, int[] itemRows, Feed[] feeds, View.OnClickListener onClickListener) {
        int u = feeds.length;
        FeedAdapter[] feedAdapters = new FeedAdapter[u];
        for (int i = 0; i < u; i++) {
            feedAdapters[i] = new FeedAdapter(activity, inflater, itemsView, itemLayout, itemRows[i], feeds[i], onClickListener);
        }
        return feedAdapters;
    }

    /**
     * Calls destroy on every element in order; a null element throws and stops the loop.
     */
    public static void destroy(FeedAdapter[] feedAdapters) {
        for (int i = 0, u = feedAdapters.length; i < u; i++) {
            feedAdapters[i].destroy();
        }
    }

    /**
     * Which thread runs a case depends only on the handler a message is sent to: LOAD_* go to
     * networkHandler and SHOW_* to uiHandler.
     */
    private static final int LOAD_FEED = 0;
    private static final int SHOW_FEED = 1;
    private static final int LOAD_ITEM = 2;
    private static final int SHOW_ITEM = 3;

    /**
     * All four tables are indexed by feed.ordinal(). HEIGHTS are dp values used only for a
     * RecyclerView container. MORE_ICONS and MORE_LABELS have two entries, so a root layout with
     * feed_more_icon or feed_more_label works only for ordinals 0 and 1.
     */
    private static final int[] HEIGHTS = {194, 128, 128, 164};
    private static final int[] ICONS = {R.drawable.ic_icon_news, R.drawable.termin_icon, R.drawable.icon_fb, R.drawable.icon_youtube};
    private static final int[] LABELS = {R.string.news, R.string.termine, R.string.facebook, R.string.youtube};
    private static final int[] MORE_ICONS = {R.drawable.icon_mehrnews, R.drawable.icon_mehrtermine};
    private static final String[] MORE_LABELS = {"Weitere Meldungen","Weitere Termine"};

    private final Handler networkHandler;
    private final Handler uiHandler;
    private final Feed feed;
    private final Activity activity;
    private final LayoutInflater inflater;
    private final int itemLayout;
    private final ViewGroup itemsView;
    private final View countView;
    private final View.OnClickListener onClickListener;
    /**
     * Empty until SHOW_FEED sets what LOAD_FEED loaded, so the count is 0 before that.
     */
    private List<FeedItem> items = Collections.emptyList();

    /**
     * Order matters: the root is inflated and styled, the thread is started and LOAD_FEED is
     * queued before root is added to rootView. items is still empty at that point, so the
     * RecyclerView reports 0 rows until SHOW_FEED.
     */
    public FeedAdapter(Activity activity, LayoutInflater inflater, ViewGroup rootView, int rootLayout, int itemLayout, Feed feed, View.OnClickListener onClickListener) {
        this.feed = feed;
        this.activity = activity;
        this.inflater = inflater;
        this.itemLayout = itemLayout;
        // Bound to the looper of the thread that constructs the adapter, so SHOW_* cases run
        // there.
        this.uiHandler = new Handler(this);
        // With no listener given, the adapter's own onClick opens each row's link.
        this.onClickListener = onClickListener == null ? this : onClickListener;
        int ordinal = feed.ordinal();
        View root = inflater.inflate(rootLayout, rootView, false);
        View feedSeparator = root.findViewById(R.id.feed_separator);
        ImageView feedIcon = (ImageView) root.findViewById(R.id.feed_icon);
        TextView feedLabel = (TextView) root.findViewById(R.id.feed_label);
        View feedMore = root.findViewById(R.id.feed_more);
        ImageView feedMoreIcon = (ImageView) root.findViewById(R.id.feed_more_icon);
        TextView feedMoreLabel = (TextView) root.findViewById(R.id.feed_more_label);
        this.itemsView = (ViewGroup) root.findViewById(R.id.feed);
        this.countView = root.findViewById(R.id.feed_more_count);
        // The first feed, ordinal 0, hides its separator.
        if (feedSeparator != null && ordinal == 0) feedSeparator.setVisibility(View.GONE);
        feedIcon.setImageResource(ICONS[ordinal]);
        feedLabel.setTypeface(MainActivity.activity.headFace);
        // The home layout shows the literal "News" for the NEWS feed; every other case uses the
        // LABELS string.
        feedLabel.setText(rootLayout == R.layout.feed_home && feed == Feed.NEWS ? "News" : activity.getText(LABELS[ordinal]));
        // Tinting of the icon and of the "more" background happens only when the layout has a
        // feed_more view.
        if (feedMore != null) {
            int theme = MainActivity.activity.getCurrentTheme();
            ColorUtility.tint(feedIcon.getDrawable(), theme);
            ColorUtility.tint(feedMore.getBackground(), theme);
        }
        if (feedMoreIcon != null) feedMoreIcon.setImageResource(MORE_ICONS[ordinal]);
        if (feedMoreLabel != null) {
            feedMoreLabel.setTypeface(MainActivity.activity.headFace);
            feedMoreLabel.setText(MORE_LABELS[ordinal]);
        }
        // One thread per adapter, named after the feed; it keeps running until destroy quits its
        // looper.
        HandlerThread thread = new HandlerThread(feed.name());
        thread.start();
        networkHandler = new Handler(thread.getLooper(), this);
        Message.obtain(networkHandler, LOAD_FEED, root).sendToTarget();
        // Only a RecyclerView container gets the fixed height, a horizontal LinearLayoutManager
        // and this adapter; any other ViewGroup receives a single row in SHOW_FEED.
        if (this.itemsView instanceof RecyclerView) {
            // Converts dp to pixels and rounds. For example, NEWS-height 194 dp at density 2.0
            // gives 388 px.
            this.itemsView.getLayoutParams().height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHTS[ordinal], activity.getResources().getDisplayMetrics()));
            ((RecyclerView)this.itemsView).setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            ((RecyclerView)this.itemsView).setAdapter(this);
        }
        rootView.addView(root);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any exception is printed and the message still counts as handled. If feed.load() throws,
        // SHOW_FEED is never posted and items stay empty.
        try {
            switch (msg.what) {
                case LOAD_FEED:
                    // Runs on the network thread, so the blocking feed.load() stays off the UI
                    // thread. The result travels as the message's obj.
                    Message.obtain(uiHandler, SHOW_FEED, feed.load()).sendToTarget();
                    return true;
                case SHOW_FEED:
                    items = (List<FeedItem>) msg.obj;
                    int unread = feed.unread();
                    // The badge is shown only for a positive unread count and is never hidden
                    // again here; a TextView badge also gets the number.
                    if (unread > 0 && countView != null) {
                        if (countView instanceof TextView) ((TextView)countView).setText(Integer.toString(unread));
                        countView.setVisibility(View.VISIBLE);
                    }
                    if (itemsView instanceof RecyclerView) {
                        notifyDataSetChanged();
                    } else {
                        // A plain container shows only position 0. With an empty list,
                        // items.get(0) throws inside the try block, so nothing is added.
                        RecyclerView.ViewHolder holder = onCreateViewHolder(itemsView, 0);
                        onBindViewHolder(holder, 0);
                        itemsView.addView(holder.itemView);
                    }
                    return true;
                case LOAD_ITEM:
                    View viewLoad = (View)msg.obj;
                    FeedItem feedItemLoad = (FeedItem)viewLoad.getTag();
                    // A view that has not been laid out yet reports 0 for width or height.
                    int width = viewLoad.getWidth();
                    int height = viewLoad.getHeight();
                    if (width != 0 && height != 0) {
                        Bitmap imageLoaded = feedItemLoad.getImage(width, height);
                        // The view may have been rebound to another item during the download. The
                        // bitmap is only delivered if the tag still holds this item. The tag then
                        // carries the bitmap to SHOW_ITEM. The lock keeps a rebind out between
                        // the check and the write.
                        synchronized (viewLoad) {
                            if (feedItemLoad == viewLoad.getTag()) {
                                viewLoad.setTag(imageLoaded);
                                Message.obtain(uiHandler, SHOW_ITEM, viewLoad).sendToTarget();
                            }
                        }
                    } else {
                        // Until the view is measured, LOAD_ITEM is posted again to the network
                        // thread, so it is retried after any other queued messages.
                        Message.obtain(networkHandler, LOAD_ITEM, msg.obj).sendToTarget();
                    }
                    return true;
                case SHOW_ITEM:
                    // Runs on the UI thread. A null bitmap in the tag, for example when getImage
                    // returned null, shows the placeholder drawable.
                    ImageView imageView = (ImageView) msg.obj;
                    Bitmap imageShow = (Bitmap) imageView.getTag();
                    if (imageShow == null) {
                        imageView.setImageResource(R.drawable.platzhalter_fb);
                    } else {
                        imageView.setImageBitmap(imageShow);
                    }
                    // Falls through to the final return true like every other case.
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Anonymous ViewHolder; rows are looked up by id at bind time.
        return new RecyclerView.ViewHolder(inflater.inflate(itemLayout, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItem item = items.get(position);
        View itemView = holder.itemView;
        TextView itemTitle = (TextView) itemView.findViewById(R.id.feeditem_title);
        TextView itemDate = (TextView) itemView.findViewById(R.id.feeditem_date);
        ImageView itemImage = (ImageView) itemView.findViewById(R.id.feeditem_image);
        View itemPlay = itemView.findViewById(R.id.feeditem_play);
        itemTitle.setText(item.getTitle());
        if (itemDate != null) itemDate.setText(item.getDate());
        if (itemPlay != null) ColorUtility.tint(itemPlay.getBackground(), MainActivity.activity.getCurrentTheme());
        // Clears the previous bitmap so a recycled row does not show another item's image while
        // its own image loads.
        itemImage.setImageDrawable(null);
        // Locks on the same view as the LOAD_ITEM block, so this tag write cannot fall between
        // that block's check and its write.
        synchronized (itemImage) {
            itemImage.setTag(item);
        }
        // Each bind queues one image load; the single network thread handles the loads in the
        // order they were posted.
        Message.obtain(networkHandler, LOAD_ITEM, itemImage).sendToTarget();
        // onClick reads this tag as the URL, so a custom listener gets the link the same way.
        itemView.setTag(item.getLink());
        itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View v) {
        // The tag must be the String link set in onBindViewHolder; Uri.parse then builds the VIEW
        // intent.
        String url = (String)v.getTag();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Pending SHOW_* messages are removed first, so none reach the views after this call. quit
     * discards queued network messages without waiting for one already running.
     */
    public void destroy() {
        uiHandler.removeCallbacksAndMessages(null);
        networkHandler.getLooper().quit();
    }
}
