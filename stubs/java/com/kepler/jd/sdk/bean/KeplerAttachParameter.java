// Stand-in for the JD Kepler SDK (com.kepler), which no registry serves: it never starts, so no page opens in it.
package com.kepler.jd.sdk.bean;

import java.util.HashMap;

/**
 * Values attached to an opened page.
 */
public class KeplerAttachParameter {
    public final HashMap<String, String> values = new HashMap<>();

    public void putKeplerAttachParameter(String key, String value) {
        values.put(key, value);
    }
}
