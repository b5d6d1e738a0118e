/*
 * Shows each group as a row with its name and a checkbox image that appears checked when the group
 * is in the public checkedGroups list. The image is derived from that list on every getView call,
 * so code that changes checkedGroups, through the field or through getCheckedGroups, must refresh
 * the adapter before the rows match.
 */
package com.ixredex.suzuki_app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.Group;
import com.ixredex.suzuki_app.constants.Route;

import java.util.ArrayList;

public class ShareRoutesAdapter extends BaseAdapter {

    public boolean checked;
    public ArrayList<Group> checkedGroups = new ArrayList<>();
    public ArrayList<Group> groups;
    ImageView checkbox;
    Route route;
    private Context context;


    public ShareRoutesAdapter(Context context, ArrayList<Group> groups, Route route) {
        this.context = context;
        this.groups = groups;
        this.route = route;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // inflate the layout
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_group_item, null);
        }

        // set value into textview
        final Group group = (Group) getItem(position);
        // This field is overwritten for each bound row, so after a layout pass it refers only to
        // the last row's image view.
        checkbox = (ImageView) convertView.findViewById(R.id.checkbox);

        ((TextView) convertView.findViewById(R.id.name)).setText(group.getName());

        // Membership is decided by ArrayList.contains, which compares with Group.equals.
        if (!checkedGroups.contains(group)) {
            checkbox.setImageResource(R.drawable.checkbox_unchecked);
        } else {
            checkbox.setImageResource(R.drawable.checkbox_checked);
        }

        return convertView;
    }

    public ArrayList<Group> getCheckedGroups() {
        return checkedGroups;
    }

    @Override
    public int getCount() {
        return this.groups.size();
    }

    @Override
    public Object getItem(int position) {
        return this.groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
}
