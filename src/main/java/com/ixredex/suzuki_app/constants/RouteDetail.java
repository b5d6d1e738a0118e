package com.ixredex.suzuki_app.constants;

import com.google.gson.annotations.SerializedName;

// Body of /routes/detail, start, append, edit, delete and share_group.
public class RouteDetail {

    @SerializedName("route")
    private Route route;

    public Route getRoute() {
        return route;
    }
}
