package com.ixredex.suzuki_app.http;

public class Url {

    public static String get() {
        return host() + "/api/";
    }

    public static String host() {
        return System.getProperty("api.host", "https://api.motorapp.example");
    }

    /**
     * With the system property api.host set, the url's path and query on that host; else the url.
     */
    public static String rebase(String url) {
        String host = System.getProperty("api.host");
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return host == null ? url : host + (path < 0 ? "" : url.substring(path));
    }
}
