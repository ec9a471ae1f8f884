package app.ad.model;

import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.UnionID;

/**
 * An ad source (or a union of the ad server's list) under its older name: unionId is the union,
 * the house-ad union quavitra under its older name "custom"; optString/optInt read its config.
 */
public class AdItem extends AdSrc {
    public String unionId;

    public AdItem(String id, String unionid, String config) {
        this.id = id;
        this.unionid = unionid;
        this.config = config;
        unionId = UnionID.quavitra.name().equals(unionid) ? "custom" : unionid;
    }

    public String optString(String key, String deft) {
        return getStr(key, deft);
    }

    public int optInt(String key, int deft) {
        return getInt(key, deft);
    }
}
