package com.ixredex.suzuki_app;

// Stands for the class the Android build generates; holds only what the code reads.
public final class BuildConfig {

    /**
     * Aktionen server: url, basic-auth user, basic-auth password (placeholders).
     */
    public static final String[] ServerUrlAktionen = {"https://aktionen.motorapp.example", "YOUR_AKTIONEN_USER", "YOUR_AKTIONEN_PASSWORD"};
}
