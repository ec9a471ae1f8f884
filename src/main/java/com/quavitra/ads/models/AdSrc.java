package com.quavitra.ads.models;

/**
 * One ad source of a unit: its id, the union that serves it, and the union's settings in config.
 */
public class AdSrc extends JsonConfig {
    public String id;
    public String unionid;
}
