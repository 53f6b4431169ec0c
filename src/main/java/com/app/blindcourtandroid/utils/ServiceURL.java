package com.app.blindcourtandroid.utils;

public class ServiceURL {
    /** System property that points the app at another game server, e.g. http://127.0.0.1:PORT. */
    public static final String SERVER_URL_PROPERTY = "blindcourt.server.url";
    public static final String DEFAULT_URL = "https://game-host.example:3333";

    public static String getURL() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_URL);
    }
}
