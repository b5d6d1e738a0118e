package com.ixredex.suzuki_app.http;

public class Url {

    public static String get() {
        return host() + "/api/";
    }

    public static String host() {
        return "https://api.motorapp.example";
    }
}
