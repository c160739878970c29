/*
 * Gathers constants shared by the HTTP layer: the server base URL, a default timeout number, two
 * relative resource paths and a messaging SDK app key.
 */
package com.example.jumper_health_international.fetalheart.http;

public class Constans {
        public static final String BaseUrl = "http://192.168.3.183:5555/";

    public final static int DEFAULT_TIME = 10;

    public static final String retrofitList = "values";
    public static final String retrofit = "values/5";

    /**
     * 融云 AppKey
     */
    public final static String RONG_APP_KEY = "YOUR_RONG_APP_KEY";
}
