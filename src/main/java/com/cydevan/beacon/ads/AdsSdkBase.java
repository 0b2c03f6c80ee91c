package com.cydevan.beacon.ads;

import java.util.Map;

/**
 * One ad implementation, created by AdsSdk through the static createSdk(AdType) of the class
 * named "<name>Sdk". All calls arrive on the UI thread.
 */
abstract class AdsSdkBase
{
    interface Listener
    {
        void onAdCollapsed();
        void onAdError(int errorCode, String errorMessage);
        void onAdError(AdsSdkConstants.Error error);
        void onAdExpanded();
        void onAdHidden(boolean complete);
        void onAdReady(boolean prefetch);
        void onAdShown();
        void onAdSizeChanged(int widthDp, int heightDp);
        void onClick();
    }

    /**
     * Null while no one listens; implementations check it before each callback.
     */
    protected Listener m_listener;

    void setListener(Listener listener)
    {
        m_listener = listener;
    }

    /**
     * @param config The config JSON as a map of strings, see AdsUtils.jsonToMap.
     */
    abstract void load(Map<String, String> config);
    abstract void show();
    abstract void hide();
    abstract void poke();
    abstract void destroy();
    abstract void onPause();
    abstract void onResume();
}
