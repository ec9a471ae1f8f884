// Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: never filled.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
