/*
 * Parses a server reply listing ad sources. ret and msg come from BaseResp, and only when ret is
 * 200 are total and the rows array read into AdSrc objects.
 */
package com.quavitra.ads.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSrcResp extends BaseResp {
    public int total;
    public List<AdSrc> rows;

    public static AdSrcResp parseModel(String data) {
        AdSrcResp resp = new AdSrcResp();
        try {
            BaseResp baseResp = BaseResp.parseModel(data);
            resp.ret = baseResp.ret;
            resp.msg = baseResp.msg;

            if (baseResp.ret == 200) {
                JSONObject jsonObject = new JSONObject(data);

                // A missing total becomes -1, and a missing rows array yields an empty list rather
                // than null.
                resp.total = jsonObject.has("total") ? jsonObject.getInt("total") : -1;
                JSONArray rows = jsonObject.has("rows") ? jsonObject.getJSONArray("rows") : null;

                List<AdSrc> sources = new ArrayList<>();
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        AdSrc src = new AdSrc();
                        src.id = row.has("id") ? row.getString("id") : "";
                        src.unionid = row.has("unionid") ? row.getString("unionid") : "";
                        src.config = row.has("config") ? row.getString("config") : "";
                        sources.add(src);
                    }
                }
                // Assigned only after the whole loop, so rows stays null when ret is not 200 or
                // when any row fails to parse; callers must check for null.
                resp.rows = sources;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }
}
