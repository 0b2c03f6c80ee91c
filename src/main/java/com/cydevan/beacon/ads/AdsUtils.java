package com.cydevan.beacon.ads;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class AdsUtils
{
    /**
     * Every value becomes its string form, e.g. {"height":90} gives "90". Null or invalid JSON
     * gives an empty map.
     */
    static Map<String, String> jsonToMap(String json)
    {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            Log.e("AdsUtils", "Invalid ad config", e);
        }
        return map;
    }
}
