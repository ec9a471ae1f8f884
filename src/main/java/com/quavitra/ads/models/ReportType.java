package com.quavitra.ads.models;

/**
 * Events reported to the ad server; the name is what is sent.
 */
public enum ReportType {
    request, display, click
}
