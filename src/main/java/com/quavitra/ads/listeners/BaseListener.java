/*
 * Failure shared by all listeners; managers send 400 and 500 of their own.
 */
package com.quavitra.ads.listeners;

public interface BaseListener {
    void onFailure(int code, String msg);
}
