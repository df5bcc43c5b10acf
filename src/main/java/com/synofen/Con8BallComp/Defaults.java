/*
 * Holds the Backendless server URL, read from the backendless.url system property with a fixed
 * fallback, plus app credentials.
 */
package com.synofen.Con8BallComp;

public class Defaults {

    public static final String SERVER_URL = System.getProperty("backendless.url", "https://api.backendless.com");
    public static final String APPLICATION_ID = "YOUR_APPLICATION_ID";
    public static final String API_KEY = "YOUR_API_KEY";

}
