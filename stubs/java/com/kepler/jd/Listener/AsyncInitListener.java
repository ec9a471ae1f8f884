// Stand-in for the JD Kepler SDK (com.kepler), which no registry serves: it never starts, so no page opens in it.
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
