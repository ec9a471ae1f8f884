/*
 * Parses the init reply into a list of unions, each built from its unionid and holding its raw
 * config string for later key lookups through JsonConfig.
 */
package com.quavitra.ads.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitRequestResp extends BaseResp {
    public int total;
    public List<Union> rows;

    public static InitRequestResp parseModel(String data) {
        InitRequestResp resp = new InitRequestResp();
        try {
            BaseResp baseResp = BaseResp.parseModel(data);
            resp.ret = baseResp.ret;
            resp.msg = baseResp.msg;

            // Any ret other than 200 leaves total at 0 and rows null, with only ret and msg
            // filled.
            if (baseResp.ret == 200) {
                JSONObject jsonObject = new JSONObject(data);

                resp.total = jsonObject.has("total") ? jsonObject.getInt("total") : -1;
                JSONArray rows = jsonObject.has("rows") ? jsonObject.getJSONArray("rows") : null;

                List<Union> unions = new ArrayList<>();
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);

                        Union union = new Union(row.has("unionid") ? row.getString("unionid") : "");
                        union.config = row.has("config") ? row.getString("config") : "";
                        unions.add(union);
                    }
                }
                // Set after the loop, so one malformed row leaves rows null instead of giving a
                // partial list.
                resp.rows = unions;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }
}
