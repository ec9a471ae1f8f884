// Stand-in for Huawei ads (com.huawei.hms.ads), which no registry serves: never filled.
package com.huawei.hms.ads;

public class AdParam {
    /** The error a load reports when there is no ad to show. */
    public static final int NO_AD = 3;

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
