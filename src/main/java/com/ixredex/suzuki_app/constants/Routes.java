/*
 * Holds the route list of a JSON body; getRoutes returns null when the body has no "routes" key.
 */
package com.ixredex.suzuki_app.constants;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// Body of /routes/list_own and /routes/list.
public class Routes {

    @SerializedName("routes")
    private ArrayList<Route> routes;

    public ArrayList<Route> getRoutes() {
        return routes;
    }
}
