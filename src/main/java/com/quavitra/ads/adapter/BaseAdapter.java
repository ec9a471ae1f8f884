package com.quavitra.ads.adapter;

import com.quavitra.ads.models.Union;

/**
 * What every adapter of a union has: the union it serves, and a fresh copy of itself for each use.
 */
public interface BaseAdapter {
    Union getUnion();

    <T extends BaseAdapter> T createAdapter();
}
