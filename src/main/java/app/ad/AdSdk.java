package app.ad;

import android.app.Application;
import android.text.TextUtils;

import com.quavitra.ads.core.Constants;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.requests.InitRequest;
import com.quavitra.ads.requests.callbacks.InitRequestCallback;

import java.util.ArrayList;
import java.util.List;

import app.ad.callback.AdListCallback;
import app.ad.model.AdItem;

/**
 * The ad library's start under its older name: the union list of the ad server (host, when set),
 * as AdItems. The library itself is started by GAD.init.
 */
public class AdSdk {

    public static void init(Application context, String appKey, String channel, String host, String platforms,
                            boolean debug, final AdListCallback callback) {
        if (!TextUtils.isEmpty(host)) Constants.serverUrl = host;
        new InitRequest().setInitRequestCallback(new InitRequestCallback() {
            @Override
            public void onSuccess(List<Union> rows, boolean isCache) {
                ArrayList<AdItem> items = new ArrayList<>();
                for (Union union : rows) items.add(new AdItem("", union.unionId, union.config));
                callback.onSuccess(items, isCache);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }).request();
    }

    public static String getUserId() {
        return GAD.userId;
    }
}
