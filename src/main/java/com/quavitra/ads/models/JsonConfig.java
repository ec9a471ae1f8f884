/*
 * Wraps a JSON config string and reads single keys from it as strings or numbers. It falls back to
 * a default when the config is empty, the key is absent, the value is empty or the value does not
 * parse.
 */
package com.quavitra.ads.models;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class JsonConfig implements Serializable {
    public String config;
    /**
     * Filled lazily from config on the first lookup and reused afterwards, so changing config
     * after a lookup has no effect unless this is reset to null.
     */
    public JSONObject jsonObject;

    public String getStr(String key) {
        return getStr(key, "");
    }

    public String getStr(String key, String deft) {
        String val = getValue(key);
        // An empty value counts as missing, so getStr("k") on {"k":""} returns the default.
        return TextUtils.isEmpty(val) ? deft : val;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int deft) {
        int val = deft;
        String temp = getValue(key);
        if (!TextUtils.isEmpty(temp)) {
            try {
                // A non-numeric value such as "abc" throws here and the default is kept, so
                // getInt("w", 5) returns 5.
                val = Integer.parseInt(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return val;
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float deft) {
        float val = deft;
        String temp = getValue(key);
        if (!TextUtils.isEmpty(temp)) {
            try {
                val = Float.parseFloat(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return val;
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public double getDouble(String key, double deft) {
        double val = deft;
        String temp = getValue(key);
        if (!TextUtils.isEmpty(temp)) {
            try {
                val = Double.parseDouble(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return val;
    }

    public String getValue(String key) {
        String val = "";
        if (TextUtils.isEmpty(config)) return val;
        try {
            if (jsonObject == null) jsonObject = new JSONObject(config);
            if (jsonObject.has(key)) val = jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }
}
