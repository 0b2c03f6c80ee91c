/*
 * Stand-in for the Open Measurement SDK, an ad measurement service that cannot be had here.
 * Only the members that the plug-in calls; sessions keep their state and log each event.
 */
package com.iab.omid.library.rovio.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {
    final Partner partner;
    final WebView webView;
    final List<VerificationScriptResource> resources;

    private AdSessionContext(Partner partner, WebView webView, List<VerificationScriptResource> resources) {
        if (partner == null)
            throw new IllegalArgumentException("Partner is null");
        this.partner = partner;
        this.webView = webView;
        this.resources = resources;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (webView == null)
            throw new IllegalArgumentException("WebView is null");
        return new AdSessionContext(partner, webView, null);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        if (omidJsScriptContent == null || omidJsScriptContent.isEmpty() || resources == null)
            throw new IllegalArgumentException("OM script and verification resources are required");
        return new AdSessionContext(partner, null, resources);
    }
}
