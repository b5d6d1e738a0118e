package com.ixredex.suzuki_app.model;

/**
 * The route kept while the user picks where its GPX export goes.
 */
public class TempRoute {

    private int routeId;
    private String name;

    public TempRoute(int routeId, String name) {
        this.routeId = routeId;
        this.name = name;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getName() {
        return name;
    }

    /**
     * Only a route the server has given an id can be exported.
     */
    public boolean validForSaving() {
        return routeId > 0;
    }
}
