/*
 * Stand-in for the Open Measurement SDK, an ad measurement service that cannot be had here.
 * Only the members that the plug-in calls; sessions keep their state and log each event.
 */
package com.iab.omid.library.rovio.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    final String vendorKey;
    final URL resourceUrl;
    final String parameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String parameters) {
        if (resourceUrl == null)
            throw new IllegalArgumentException("Resource URL is null");
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        return new VerificationScriptResource(null, resourceUrl, null);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String parameters) {
        if (vendorKey == null || vendorKey.isEmpty() || parameters == null || parameters.isEmpty())
            throw new IllegalArgumentException("Vendor key and parameters are required");
        return new VerificationScriptResource(vendorKey, resourceUrl, parameters);
    }
}
