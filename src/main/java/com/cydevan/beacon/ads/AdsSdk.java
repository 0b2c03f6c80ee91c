/*
 * Wraps an ad provider implementation that is chosen by name at runtime and forwards calls and
 * events between it and the game. The constructor builds the provider through reflection and
 * registers for activity pause and resume. The methods that drive the provider post their work to
 * the UI thread and do nothing once it has been destroyed. load sets this object as the provider's
 * listener, so ad events come back here and are passed on to whatever Listener is set, if any.
 */
package com.cydevan.beacon.ads;

import com.cydevan.beacon.Globals;
import com.cydevan.beacon.IActivityListener;

import java.lang.reflect.Method;

public class AdsSdk
implements IActivityListener, AdsSdkBase.Listener
{
    private static final String TAG = "AdsSdk";
    private static final boolean VERBOSE_LOGGING = false;

    public enum AdType
    {
        INTERSTITIAL(0),
        BANNER(1),
        REWARDVIDEO(2),
        REWARDED_INTERSTITIAL(3);

        private final int value;

        /**
         * Indexes values() by position, so 0 to 3 map in declaration order, and any other number
         * throws ArrayIndexOutOfBoundsException.
         */
        public static AdType fromInt(int value)
        {
            return AdType.values()[value];
        }

        AdType(int value)
        {
            this.value = value;
        }

        public int intValue()
        {
            return value;
        }
    }

    public interface Listener
    {
        void onAdCollapsed();
        void onAdError(int errorCode, String errorMessage);
        void onAdExpanded();
        void onAdHidden(boolean complete);
        void onAdReady(boolean prefetch);
        void onAdSizeChanged(int width, int height);
        void onAdShown();
        void onClick();
    }

    /**
     * For example, "Banner" loads com.cydevan.beacon.ads.BannerSdk. That class needs a public static
     * createSdk(AdType) returning an AdsSdkBase. A missing class or method throws before this
     * object is registered as an activity listener.
     */
    public AdsSdk(String _sdkClassName, int _adType) throws Exception
    {
        // The SDK implementation class is resolved by name, e.g. "<name>Sdk"
        Class<?> cls = Class.forName("com.cydevan.beacon.ads." + _sdkClassName + "Sdk");
        Method method = cls.getMethod("createSdk", AdType.class);
        // The method is static, so invoke gets a null receiver; the result is cast to AdsSdkBase,
        // and a wrong return type fails with ClassCastException.
        m_adsSdk = (AdsSdkBase)method.invoke(null, AdType.fromInt(_adType));

        Globals.registerActivityListener(this);
    }

    /**
     * Unregistering happens at once, while teardown waits for the UI thread; clearing the
     * provider's listener first stops it calling back into this object during destroy.
     */
    public void destroy()
    {
        Globals.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_adsSdk != null) {
                    m_adsSdk.setListener(null);
                    m_adsSdk.destroy();
                    m_adsSdk = null;
                }
            }
        });

        Globals.unregisterActivityListener(this);
    }

    public void hide()
    {
        Globals.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_adsSdk != null) {
                    m_adsSdk.hide();
                }
            }
        });
    }

    /**
     * The provider's listener is set here and not in the constructor, so events reach this object
     * only after the first load; the config string is converted to a map by AdsUtils.jsonToMap.
     */
    public void load(final String _config)
    {
        Globals.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_adsSdk != null) {
                    m_adsSdk.setListener(AdsSdk.this);
                    m_adsSdk.load(AdsUtils.jsonToMap(_config));
                }
            }
        });
    }

    @Override
    public void onAdCollapsed()
    {
        if (m_listener != null) m_listener.onAdCollapsed();
    }

    @Override
    public void onAdError(int errorCode, String errorMessage)
    {
        if (m_listener != null) m_listener.onAdError(errorCode, errorMessage);
    }

    /**
     * Unpacks the provider's error object into code and message, so game listeners see one error
     * shape.
     */
    @Override
    public void onAdError(AdsSdkConstants.Error _error)
    {
        if (m_listener != null) m_listener.onAdError(_error.code(), _error.message());
    }

    @Override
    public void onAdExpanded()
    {
        if (m_listener != null) m_listener.onAdExpanded();
    }

    @Override
    public void onAdHidden(boolean complete)
    {
        if (m_listener != null) m_listener.onAdHidden(complete);
    }

    @Override
    public void onAdReady(boolean prefetch)
    {
        if (m_listener != null) m_listener.onAdReady(prefetch);
    }

    @Override
    public void onAdShown()
    {
        if (m_listener != null) m_listener.onAdShown();
    }

    @Override
    public void onAdSizeChanged(int _widthDp, int _heightDp)
    {
        if (m_listener != null) m_listener.onAdSizeChanged(_widthDp, _heightDp);
    }

    @Override
    public void onClick()
    {
        if (m_listener != null) m_listener.onClick();
    }

    /**
     * Called by Globals on the UI thread; it skips the provider once destroy has cleared it.
     */
    @Override
    public void onPause()
    {
        if (m_adsSdk != null) {
            m_adsSdk.onPause();
        }
    }

    @Override
    public void onResume()
    {
        if (m_adsSdk != null) {
            m_adsSdk.onResume();
        }
    }

    public void poke()
    {
        Globals.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_adsSdk != null) {
                    m_adsSdk.poke();
                }
            }
        });
    }

    /**
     * Can be set or replaced at any time, and null silences forwarding; it is read from the
     * provider's callbacks without synchronization.
     */
    public void setListener(Listener _listener)
    {
        m_listener = _listener;
    }

    public void show()
    {
        Globals.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_adsSdk != null) {
                    m_adsSdk.show();
                }
            }
        });
    }

    /**
     * Null after destroy has run, which turns every later action into a no-op.
     */
    private AdsSdkBase m_adsSdk = null;
    private Listener m_listener;
}
