package com.quavitra.ads.core;

/**
 * The ad library's settings.
 */
public class Constants {
    /** Debug mode for the union SDKs, and the adapters' diagnostic toasts. */
    public static boolean isDev = false;

    /** The ad server (unit sources, union list, reports). */
    public static String serverUrl = "https://ads.quavitra.example/";
}
