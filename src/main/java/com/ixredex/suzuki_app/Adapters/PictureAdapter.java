/*
 * RecyclerView adapter for picture thumbnails loaded from Url.host() plus each file name. In edit
 * mode (noEdit false), position 0 is an add slot with a plus icon and every picture shows a delete
 * icon. In read-only mode positions map straight onto the list. getItem does the position mapping,
 * and clicks report the raw layout position to an OnItemClickListener, which must apply the same
 * offset.
 */
package com.ixredex.suzuki_app.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Picture;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.http.Url;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.ArrayList;

public class PictureAdapter extends RecyclerView.Adapter {

    private OnItemClickListener mItemClickListener;

    private Context context;
    private final ArrayList<Picture> pictures;
    /**
     * Changes both the row count and the position mapping in getItemCount and getItem.
     */
    private boolean noEdit = false;

    public PictureAdapter(Context context, ArrayList<Picture> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    public PictureAdapter(Context context, ArrayList<Picture> pictures, boolean noEdit) {
        this.context = context;
        this.pictures = pictures;
        this.noEdit = noEdit;
    }

    /**
     * Not part of RecyclerView.Adapter; it only inflates or reuses a picture_item view and binds
     * nothing.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.picture_item, null);
        }
        return convertView;
    }

    /**
     * Does not notify observers, so the caller must refresh the list after switching modes.
     */
    public void setNoEdit(Boolean noEdit) {
        this.noEdit = noEdit;
    }
    /**
     * Returns the adapter's own list, so changes made through it show on the next refresh.
     */
    public ArrayList<Picture> getPicturesList() {
        return pictures;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_item, parent, false);
        return new PictureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // A null picture is the add slot: it gets a grey background, and real pictures get a
        // transparent one.
        final Picture picture = (Picture) getItem(position);
        ((PictureViewHolder)holder).pictureview.setBackgroundColor(context.getResources().getColor(picture == null ? R.color.grey : android.R.color.transparent));
        ((PictureViewHolder)holder).pictureview.setImageDrawable(null);
        // An answer is set only while the holder still shows the picture it was asked for.
        ((PictureViewHolder)holder).pictureview.setTag(picture);
        ((PictureViewHolder)holder).icon.setImageResource(noEdit ? 0 : (picture == null ? R.drawable.icon_plus : R.drawable.icon_loeschen));
        // In read-only mode the icon resource is already 0; on tablets the icon's alpha is also
        // set to 0.
        if (LayoutUtility.isTablet(MainActivity.activity) && noEdit) {
            ((PictureViewHolder)holder).icon.setAlpha(0);
        }
        // The add slot issues no image request.
        if (picture != null) {
            RequestHelper.getImage(context, Url.host() +
                    picture.getFilename(), new RequestHelper.ImageRequest() {
                @Override
                public void onSuccess(Drawable draw, String url) {
                    if (((PictureViewHolder) holder).pictureview.getTag() == picture)
                        ((PictureViewHolder) holder).pictureview.setImageDrawable(draw);
                }
                @Override
                public void onFail() {
                    Log.d("PICTURE", "onFail was called\n\t" + Url.host() + picture.getFilename());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 pictures in edit mode give 4 rows, one for the add slot; in read-only
        // mode they give 3.
        int i = pictures.size();
        if (!noEdit) {
            ++i;
        }
        return i;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * In edit mode the position is shifted down by one: position 0 returns null for the add slot,
     * and position 1 returns pictures.get(0).
     */
    public Object getItem(int position) {
        if (!noEdit) {
            --position;
            if (position < 0) {
                return null;
            }
        }
        return pictures.get(position);
    }

    /**
     * Appends at the end and redraws every row.
     */
    public void addItem(Picture pic) {
        pictures.add(pic);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to pic, and notifies even when nothing was removed.
     */
    public void removeItem(Picture pic) {
        pictures.remove(pic);
        notifyDataSetChanged();
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView pictureview;
        public ImageView icon;

        public PictureViewHolder(View view) {
            super(view);
            pictureview = view.findViewById(R.id.image);
            icon = view.findViewById(R.id.icon);
            view.setOnClickListener(this);
            // Replaces the inflated layout params with centered wrap-content LinearLayout params.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER;
            view.setLayoutParams(linearParams);
        }
        @Override
        public void onClick(final View v) {
            // Reports the layout position, which includes the add slot in edit mode.
            // mItemClickListener must be set before the first click.
            mItemClickListener.onItemClick(v,getLayoutPosition());
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener=mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(final View view,final int position);
    }

}
