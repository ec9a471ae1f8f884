package com.quavitra.ads.models;

/**
 * The ad unions the library has adapters for; the name is the server's unionid.
 */
public enum UnionID {
    csjplatform, huawei, quavitra
}
