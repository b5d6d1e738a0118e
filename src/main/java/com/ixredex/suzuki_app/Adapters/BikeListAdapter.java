package com.ixredex.suzuki_app.Adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Bike;
import com.ixredex.suzuki_app.fragments.SettingsFragment;

import java.util.List;

/**
 * The user's bikes in the settings, followed by one row to add a bike. A bike row opens the bike
 * editor for its id; the last row passes -1, which creates a new bike first.
 */
public class BikeListAdapter extends BaseAdapter {

    private Activity activity;
    Bundle state;
    private List<Bike> bikes;

    public BikeListAdapter(Activity activity, Bundle state, List<Bike> bikes) {
        this.activity = activity;
        this.state = state;
        this.bikes = bikes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.bike_list_item, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.bike_list_item_name);
        ImageView image = (ImageView) convertView.findViewById(R.id.bike_list_item_image);
        name.setTypeface(MainActivity.activity.regularFace);

        final Bike bike = (Bike) getItem(position);
        if (bike == null) {
            name.setText(R.string.add_bike);
            image.setImageResource(R.drawable.icon_plus);
            convertView.setOnClickListener(v -> SettingsFragment.changeToSettingBikeFragment(-1));
        } else {
            // A bike without a model yet shows the prompt to choose one.
            if (bike.getBikeType() != null && !bike.getBikeType().equals(""))
                name.setText(bike.getBikeType());
            else
                name.setText(R.string.select_bike);
            bike.loadBikePic(activity, image);
            convertView.setOnClickListener(v -> SettingsFragment.changeToSettingBikeFragment(bike.getBikeId()));
        }

        return convertView;
    }

    /**
     * One more than the bikes, for the add row.
     */
    @Override
    public int getCount() {
        return bikes.size() + 1;
    }

    /**
     * null for the add row.
     */
    @Override
    public Object getItem(int position) {
        return position < bikes.size() ? bikes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
