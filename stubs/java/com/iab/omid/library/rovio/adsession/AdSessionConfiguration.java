/*
 * Stand-in for the Open Measurement SDK, an ad measurement service that cannot be had here.
 * Only the members that the plug-in calls; sessions keep their state and log each event.
 */
package com.iab.omid.library.rovio.adsession;

public final class AdSessionConfiguration {
    final CreativeType creativeType;

    private AdSessionConfiguration(CreativeType creativeType) {
        this.creativeType = creativeType;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        if (creativeType == null || impressionType == null || impressionOwner == null)
            throw new IllegalArgumentException("Creative type, impression type and impression owner are required");
        return new AdSessionConfiguration(creativeType);
    }
}
