package com.quavitra.ads.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Source list response; rows stays null unless ret is 200, and is an empty list when "rows" is
 * absent.
 */
public class AdSrcResp extends BaseResp {
    public int total;
    public List<AdSrc> rows;

    public static AdSrcResp parseModel(String data) {
        AdSrcResp adSrc = new AdSrcResp();
        try {
            BaseResp baseResp = BaseResp.parseModel(data);
            adSrc.ret = baseResp.ret;
            adSrc.msg = baseResp.msg;

            if (baseResp.ret == 200) {
                JSONObject jsonObject = new JSONObject(data);

                // -1 marks a missing total, distinct from a real zero.
                adSrc.total = jsonObject.has("total") ? jsonObject.getInt("total") : -1;
                JSONArray rows = jsonObject.has("rows") ? jsonObject.getJSONArray("rows") : null;

                List<AdSrc> cacheMap = new ArrayList<>();
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject obj = rows.getJSONObject(i);
                        AdSrc src = new AdSrc();
                        // Missing fields become empty strings, so rows never hold null ids or
                        // configs.
                        src.id = obj.has("id") ? obj.getString("id") : "";
                        src.unionid = obj.has("unionid") ? obj.getString("unionid") : "";
                        src.config = obj.has("config") ? obj.getString("config") : "";
                        cacheMap.add(src);
                    }
                }
                adSrc.rows = cacheMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adSrc;
    }
}
