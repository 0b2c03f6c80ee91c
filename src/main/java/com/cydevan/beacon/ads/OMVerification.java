/*
 * Turns a JSON array of verification entries into OM SDK verification script resources and bundles
 * them with a video URL and an end-card URL. create returns null when parsing fails or when no
 * usable entry remains, so callers get either a non-empty resource list or nothing.
 */
package com.cydevan.beacon.ads;

import android.util.Log;

import com.iab.omid.library.rovio.adsession.VerificationScriptResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OMVerification {

    private List<VerificationScriptResource> _resources;
    private String _videoUrl;
    private String _endCardUrl;

    private OMVerification(List<VerificationScriptResource> resources, String videoUrl, String endCardUrl) {
        _resources = resources;
        _videoUrl = videoUrl;
        _endCardUrl = endCardUrl;
    }

    static OMVerification create(String resourcesJsonArray, String videoUrl, String endCardUrl) {
        try {
            List<VerificationScriptResource> resources = parseVerificationScriptResources(resourcesJsonArray);
            // An array such as [{"resource":""}] yields an empty list, because entries without a
            // resource URL are skipped, and that is treated like a parse failure.
            if (resources.size() == 0)
                return null;

            return new OMVerification(resources, videoUrl, endCardUrl);
        } catch (Exception e) {
            Log.e("OM", "Failed to parse verification resources:", e);
            return null;
        }
    }

    // Local utils
    private static String getString(JSONObject json, String key) throws JSONException {
        // Treats a missing key and an explicit JSON null alike and returns null, so optional
        // fields do not throw.
        return json.isNull(key) ? null : json.getString(key);
    }

    private static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    private static List<VerificationScriptResource> parseVerificationScriptResources(String json) {
        List<VerificationScriptResource> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject jo = arr.getJSONObject(i);

                String resource = getString(jo, "resource");
                if (isNullOrEmpty(resource))
                    continue;

                URL url = new URL(resource);
                String vendor = getString(jo, "vendor");
                String parameters = getString(jo, "parameters");

                VerificationScriptResource omScriptResource;
                // Vendor key and parameters are used only as a pair: if either is null or empty,
                // both are dropped and only the URL is kept.
                if (isNullOrEmpty(vendor) || isNullOrEmpty(parameters))
                    omScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url);
                else
                    omScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, url, parameters);
                list.add(omScriptResource);
            }
        } catch (JSONException | MalformedURLException | IllegalArgumentException e) {
            // Rethrown so that create's catch logs it and returns null; one bad URL in any entry
            // discards the whole array, not just that entry.
            throw new RuntimeException(e);
        }
        return list;
    }

    // Getters

    String getEndCardUrl() { return _endCardUrl; }
    List<VerificationScriptResource> getResources() { return _resources; }
    String getVideoUrl() { return _videoUrl; }
}
