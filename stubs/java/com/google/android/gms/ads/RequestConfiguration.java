// Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: never filled.
package com.google.android.gms.ads;

import java.util.List;

/**
 * Request settings; the stand-in fills no request, so it keeps none.
 */
public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
