package com.ixredex.suzuki_app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;

import java.util.ArrayList;

/**
 * Colour swatches for the theme choice. The swatch of the current theme colour carries a check
 * mark; the click itself is handled by the GridView's listener.
 */
public class ColorgridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Integer> colors;

    public ColorgridAdapter(Activity activity, ArrayList<Integer> colors) {
        this.activity = activity;
        this.colors = colors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.colorgrid_item, parent, false);
        }

        int color = (Integer) getItem(position);
        convertView.findViewById(R.id.colorgrid_color).setBackgroundColor(color);
        // Set on every bind, because cells are recycled and the theme can change in between.
        convertView.findViewById(R.id.colorgrid_check).setVisibility(
                color == MainActivity.activity.getCurrentTheme() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
