// Stand-in for Huawei ads (com.huawei.hms.ads), which no registry serves: never filled.
package com.huawei.hms.ads;

/**
 * The banner sizes the app picks from; the stand-in fills no banner, so they carry no numbers.
 */
public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_360_57 = new BannerAdSize();
    public static final BannerAdSize BANNER_SIZE_360_144 = new BannerAdSize();
    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize();
    public static final BannerAdSize BANNER_SIZE_300_250 = new BannerAdSize();
    public static final BannerAdSize BANNER_SIZE_SMART = new BannerAdSize();
    public static final BannerAdSize BANNER_SIZE_ADVANCED = new BannerAdSize();
}
