/*
 * Reads the shared ret and msg fields from a JSON reply, keeping -1 and an empty message when a
 * key is missing or the text is not valid JSON.
 */
package com.quavitra.ads.models;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseResp implements Serializable {
    public int ret = -1;
    public String msg = "";

    public static BaseResp parseModel(String data) {
        BaseResp baseResp = new BaseResp();
        try {
            JSONObject jsonObject = new JSONObject(data);
            baseResp.ret = jsonObject.has("ret") ? jsonObject.getInt("ret") : -1;
            baseResp.msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseResp;
    }
}
