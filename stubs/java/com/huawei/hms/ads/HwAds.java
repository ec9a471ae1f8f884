// Stand-in for Huawei ads (com.huawei.hms.ads), which no registry serves: never filled.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    public static void init(Context context) {
    }
}
