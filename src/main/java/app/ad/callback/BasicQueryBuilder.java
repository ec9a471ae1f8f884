package app.ad.callback;

import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.requests.SplashRequest;
import com.quavitra.ads.requests.callbacks.RequestCallback;
import com.quavitra.ads.utils.DisplayUtils;
import com.quavitra.mumudroidadapter.api.Callback;
import com.quavitra.mumudroidadapter.api.UnionApi;
import com.quavitra.mumudroidadapter.models.Ad;
import com.quavitra.mumudroidadapter.models.AdMaterial;
import com.quavitra.mumudroidadapter.models.AdResp;
import com.quavitra.mumudroidadapter.models.BaseResp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.ad.model.AdItem;
import cn.seltelor.timeview.MainApplication;

/**
 * A unit's ad list under its older name: the unit's sources from the ad server, each house-ad
 * ("custom") source filled in with its ad from the union server (title, intro, pic, url, and the
 * ad's id as customid), in the list's order. A house ad the union server does not fill stays without them.
 */
public class BasicQueryBuilder {
    public String unitId;
    public AdListCallback callback;

    public BasicQueryBuilder setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public BasicQueryBuilder setCallback(AdListCallback callback) {
        this.callback = callback;
        return this;
    }

    public void load() {
        new SplashRequest().setUnitid(unitId).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(List<AdSrc> rows, boolean isCache) {
                fill(rows, new ArrayList<AdItem>(), isCache);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }).request();
    }

    /** Adds the next row to items; a house ad once the union server has answered for it. */
    public void fill(final List<AdSrc> rows, final ArrayList<AdItem> items, final boolean isCache) {
        if (items.size() == rows.size()) {
            callback.onSuccess(items, isCache);
            return;
        }
        AdSrc src = rows.get(items.size());
        final AdItem item = new AdItem(src.id, src.unionid, src.config);
        if (!item.unionId.equals("custom")) {
            items.add(item);
            fill(rows, items, isCache);
            return;
        }
        final MainApplication app = MainApplication.getInstance();
        new UnionApi().appads(app, src, new Callback() {
            @Override
            public void onResponse(BaseResp resp) {
                try {
                    Ad ad = ((AdResp) resp).rows.get(0);
                    // The picture whose shape is nearest the screen's.
                    AdMaterial pic = ad.materials.get(0);
                    float screen = 1f * DisplayUtils.getScreenWidthPixels(app) / DisplayUtils.getScreenHeightPixels(app);
                    for (AdMaterial m : ad.materials) {
                        if (Math.abs(1f * m.width / m.height - screen) < Math.abs(1f * pic.width / pic.height - screen)) pic = m;
                    }
                    item.config = new JSONObject(item.config).put("title", ad.title).put("intro", ad.subtitle)
                            .put("pic", pic.url).put("url", ad.url).put("customid", ad.id).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                items.add(item);
                fill(rows, items, isCache);
            }

            @Override
            public void onError(String error) {
                items.add(item);
                fill(rows, items, isCache);
            }
        });
    }
}
