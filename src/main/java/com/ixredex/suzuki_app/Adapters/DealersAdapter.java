/*
 * Binds dealers to list rows showing the name, a one-line address and the distance. Rows are
 * reused, so each bind sets the visibility and every text again; hidden dealers are still bound
 * but take no space. The list is held by reference, so a change to a dealer's showItem followed by
 * notifyDataSetChanged() collapses or opens rows without building a new adapter.
 */
package com.ixredex.suzuki_app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Dealer;

import java.util.List;

/**
 * Dealer rows with name, address and distance. getCount() counts every dealer; a dealer whose
 * showItem is false keeps its position but its row is collapsed, and getShownCount() counts the
 * rest.
 */
public class DealersAdapter extends BaseAdapter {

    private List<Dealer> dealers;
    private Activity activity;

    public DealersAdapter(List<Dealer> dealers, Activity activity) {
        this.dealers = dealers;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.dealer_list_item, parent, false);
        }

        Dealer dealer = (Dealer) getItem(position);

        // The content is hidden rather than the row, so the row's height collapses to 0.
        convertView.findViewById(R.id.dealer_list_item_content)
                .setVisibility(dealer.isShowItem() ? View.VISIBLE : View.GONE);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView adresse = (TextView) convertView.findViewById(R.id.adresse);
        TextView entfernung = (TextView) convertView.findViewById(R.id.entfernung);

        name.setText(dealer.getName());
        name.setTypeface(MainActivity.activity.headFace);
        // Street, zip and city join as "street, zip city", with a comma only after the street.
        adresse.setText(dealer.getStreet() + ", " + dealer.getZipCode() + " " + dealer.getCity());
        adresse.setTypeface(MainActivity.activity.regularFace);
        // Double.toString prints the raw value with no rounding, e.g. 2.5 as "2.5" and 3.0 as
        // "3.0".
        entfernung.setText(activity.getString(R.string.dealer_distance, Double.toString(dealer.getEntfernung())));
        entfernung.setTypeface(MainActivity.activity.regularFace);

        return convertView;
    }

    /**
     * Walks the whole list on each call, so the count follows showItem as it is at that moment.
     */
    public int getShownCount() {
        int count = 0;
        for (Dealer dealer : dealers) {
            if (dealer.isShowItem()) count++;
        }
        return count;
    }

    @Override
    public int getCount() {
        return dealers.size();
    }

    @Override
    public Object getItem(int position) {
        return dealers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
}
