/*
 * Parses a union server reply into an AdResp, filling code, arg1 and one Ad per row with its
 * materials.
 */
package com.quavitra.mumudroidadapter.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdResp extends BaseResp {
    public List<Ad> rows = new ArrayList<>();

    public static AdResp parseModel(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        AdResp resp = new AdResp();
        // A missing code gives -1 and a missing arg1 the empty string, the same as BaseResp's
        // defaults.
        resp.code = json.optInt("code", -1);
        resp.arg1 = json.optString("arg1");
        JSONArray rows = json.optJSONArray("rows");
        // A missing rows array gives an empty list, but a row that is not an object makes
        // getJSONObject throw and fails the whole parse.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Ad ad = new Ad();
            ad.id = row.optString("id");
            ad.title = row.optString("title");
            ad.subtitle = row.optString("subtitle");
            ad.url = row.optString("url");
            JSONArray materials = row.optJSONArray("materials");
            for (int j = 0; materials != null && j < materials.length(); j++) {
                JSONObject m = materials.getJSONObject(j);
                AdMaterial material = new AdMaterial();
                material.url = m.optString("url");
                // A missing width or height reads as 0.
                material.width = m.optInt("width");
                material.height = m.optInt("height");
                ad.materials.add(material);
            }
            resp.rows.add(ad);
        }
        return resp;
    }
}
