/*
 * Binds a list of routes to rows that show the name, an optional description, a formatted length
 * and a static map thumbnail centred on the route's start waypoint, and filters those routes by
 * name. getView reads rows through getItem from the mutable routes field, which ValueFilter
 * replaces when it publishes a result. publishResults first copies the list it replaces into
 * savedroutes, and getFilter puts that list back into routes whenever savedroutes is non-empty.
 * Fetching the filter before each filter call therefore makes the next pass search the list shown
 * before the last published result, not narrow the last result further.
 */
package com.ixredex.suzuki_app.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.http.Url;
import com.ixredex.suzuki_app.utility.glide.MyGlideHelper;

import java.util.ArrayList;

public class RouteAdapter extends BaseAdapter {

    /**
     * Holds the list that was shown before the last published filter result; it stays empty until
     * a filter has published once.
     */
    public ArrayList<Route> savedroutes = new ArrayList<Route>();
    public ArrayList<Route> routes;
    Bundle state;
    private ValueFilter valueFilter;
    private Context context;


    public RouteAdapter(ArrayList<Route> routes, Context context, Bundle state) {
        this.context = context;
        this.routes = routes;
        this.state = state;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // inflate the layout
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in; a recycled row has its
            // fields overwritten below.
            convertView = inflater.inflate(R.layout.route_item, null);
        }

        // set value into textview
        Route route = (Route) getItem(position);

        ((TextView) convertView.findViewById(R.id.name)).setText(route.getName());
        ((TextView) convertView.findViewById(R.id.name)).setTypeface(MainActivity.activity.regularFace);
        if(route.getDescription()!=null) {
            ((TextView) convertView.findViewById(R.id.description)).setText(route.getDescription());
            ((TextView) convertView.findViewById(R.id.description)).setTypeface(MainActivity.activity.regularFace);

        }
        ((TextView) convertView.findViewById(R.id.laenge)).setText(String.format(context.getString(R.string.lenght_of_tour), route.getDistance()));
        ((TextView) convertView.findViewById(R.id.laenge)).setTypeface(MainActivity.activity.regularFace);
        try {
            // start waypoint is stored as "lng,lat"
            String coord = route.getStartWaypoint();
            // Given "13.4,52.5", index 1 yields lat "52.5" and index 0 yields lng "13.4", so the
            // marker is placed at "52.5,13.4". A string without a comma throws
            // ArrayIndexOutOfBoundsException here, which is caught below and leaves the map image
            // unset.
            String lat = coord.split("\\,")[1];
            String lng = coord.split("\\,")[0];
            String path = Url.rebase("https://maps.googleapis.com/maps/api/staticmap?scale=2&zoom=12" +
                    "&size=180x180" +
                    "&markers=size:mid%7Ccolor:red%7C" + lat + "," + lng +
                    "&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY");

            MyGlideHelper.loadImage(this.context, path, lat+","+lng, (ImageView) convertView.findViewById(R.id.map));

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return this.routes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.routes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }


    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        if (savedroutes.size() > 0) {
            routes = savedroutes;
        }
        return valueFilter;
    }


    class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Read once: the UI thread may replace the field while this pass runs.
            ArrayList<Route> routes = RouteAdapter.this.routes;
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the current list object itself with its full
            // size. Otherwise a route is kept when its upper-cased name contains the upper-cased
            // constraint, so "alp" matches "Alpenstrasse".
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Route> filterList = new ArrayList<Route>();
                for (int i = 0; i < routes.size(); i++) {
                    if ((routes.get(i).getName().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(routes.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = routes.size();
                results.values = routes;
            }
            return results;
        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The replaced list is saved before routes points at the new result, and
            // notifyDataSetChanged then makes the view query getCount and getView against that
            // result.
            savedroutes = routes;
            routes = (ArrayList<Route>) results.values;
            notifyDataSetChanged();
        }
    }
}
