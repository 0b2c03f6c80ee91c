package com.cydevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.cydevan.audioanalytics.AudioAnalyticsHelper;
import com.cydevan.beacon.Globals;
import com.cydevan.beacon.IActivityListener;
import com.cydevan.beacon.Localization;
import com.cydevan.beacon.NativeDialog;
import com.cydevan.beacon.Utils;
import com.cydevan.beacon.ads.AdsSdk;
import com.cydevan.beacon.ads.WebViewWrapper;
import com.cydevan.beacon.billing.GooglePlayBillingListener;
import com.cydevan.beacon.billing.GooglePlayBillingProvider;
import com.cydevan.beacon.billing.PurchaseStatus;
import com.cydevan.beacon.tcfconsent.NativeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * The example: Robolectric hosts HostActivity, which plays Unity's activity, and this class plays
 * the game, calling the plug-in's public classes and printing what comes back. Robolectric loads
 * no web page and plays no video, so where the plug-in waits for one, the example plays its part.
 * Run it with: mvn -B -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame
{
    private static void print(String line)
    {
        System.out.println("[game] " + line);
    }

    /** The host's message loop: runs what the plug-in posted to the UI thread. */
    private static void loop()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the given class under root, as the page or the player it plays. */
    private static <T extends View> T find(View root, Class<T> type)
    {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static class PrintingAdListener implements AdsSdk.Listener
    {
        private final String m_name;

        PrintingAdListener(String name) { m_name = name; }

        public void onAdCollapsed() { print(m_name + ": collapsed"); }
        public void onAdError(int code, String message) { print(m_name + ": error " + code + " " + message); }
        public void onAdExpanded() { print(m_name + ": expanded"); }
        public void onAdHidden(boolean complete) { print(m_name + ": hidden, complete " + complete); }
        public void onAdReady(boolean prefetch) { print(m_name + ": ready"); }
        public void onAdSizeChanged(int width, int height) { print(m_name + ": size " + width + "x" + height + " dp"); }
        public void onAdShown() { print(m_name + ": shown"); }
        public void onClick() { print(m_name + ": click"); }
    }

    @Test
    public void run() throws Exception
    {
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = host.get();

        // 1. Lifecycle relay
        print("started " + Globals.isStarted() + ", resumed " + Globals.isResumed());
        Globals.registerActivityListener(new IActivityListener() {
            public void onPause() { print("listener: onPause"); }
            public void onResume() { print("listener: onResume"); }
        });
        host.pause();
        print("paused " + Globals.isPaused());
        host.resume();
        loop();

        // 2. Locale and dates
        print("locale " + Localization.deviceLocale() + ", 1700000000 is " + Localization.getLocalDateAndTime(1700000000L));

        // 3. Native dialog: the player presses the second button
        NativeDialog.showDialog("Welcome", "Play the next level?", new String[] { "Play", "Later", "Quit" },
            pressed -> print("dialog: pressed button " + pressed));
        loop();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        loop();

        // 4. Store detection
        print("install source '" + Utils.getInstallSource() + "', Google Play provider " + Utils.useGooglePlayProvider()
            + ", Play Store installed " + Utils.isPackageInstalled("com.android.vending"));

        // 5. Audio analytics
        AudioAnalyticsHelper.SetContext(activity);
        print("bluetooth audio device type " + AudioAnalyticsHelper.GetConnectedAudioBluetoothDeviceType()
            + ", screen casting " + AudioAnalyticsHelper.IsScreenCasting());

        // 10. Billing: the store stand-in answers unpaid
        GooglePlayBillingProvider billing = new GooglePlayBillingProvider(new GooglePlayBillingListener() {
            public void onInitializeSuccess(String catalog) { print("billing: catalog " + catalog); }
            public void onInitializeError(String message) { print("billing: error " + message); }
            public void onPurchase(int status, String id, String token, String json, String signature) {
                print("billing: purchase " + id + " " + PurchaseStatus.values()[status]);
            }
            public void onRestoreSuccess() { print("billing: restored"); }
            public void onRestoreError() { print("billing: restore failed"); }
        });
        billing.initialize(new String[] { "coins_100" }, new String[] { "vip_year" });
        loop();
        billing.startPurchase("coins_100", "player-42", false);
        loop();
        billing.restorePurchases();
        loop();
        billing.dispose();

        // 9. Open Measurement: the host initializes it through JNI, which does not check Java
        // access; here by reflection. The OM stand-in logs its sessions' events.
        Method initialize = Class.forName("com.cydevan.beacon.ads.OMInitializer")
            .getDeclaredMethod("initialize", String.class, String.class);
        initialize.setAccessible(true);
        initialize.invoke(null, "1.0", "/* OM SDK script */");
        loop();
        ShadowLog.stream = System.out;

        // 6. Banner ad: the page loads, then the player taps its link
        AdsSdk banner = new AdsSdk("Banner", AdsSdk.AdType.BANNER.intValue());
        banner.setListener(new PrintingAdListener("banner"));
        banner.load("{\"url\":\"https://example.com/banner.html\",\"height\":50,\"gravity\":7}");
        banner.show();
        loop();
        WebView bannerPage = find(activity.getWindow().getDecorView(), WebView.class);
        shadowOf(bannerPage).getWebViewClient().onPageFinished(bannerPage, "https://example.com/banner.html");
        banner.hide();
        banner.destroy();
        loop();

        // 7. Rewarded video ad, measured: the player prepares the video and plays it to the end
        AdsSdk video = new AdsSdk("VideoAds", AdsSdk.AdType.REWARDVIDEO.intValue());
        video.setListener(new PrintingAdListener("video"));
        video.load("{\"video\":\"https://example.com/ad.mp4\",\"link\":\"https://example.com/\","
            + "\"metadata\":{\"rewardable\":true},\"verifications\":[{\"resource\":\"https://example.com/verify.js\"}]}");
        video.show();
        loop();
        VideoView player = find(activity.getWindow().getDecorView(), VideoView.class);
        shadowOf(player).setDuration(15000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        video.destroy();
        loop();
        ShadowLog.stream = null;

        // 8. Web view ad: the page loads and the player follows nothing
        WebViewWrapper webAd = new WebViewWrapper(new WebViewWrapper.Listener() {
            public void onLinkClicked(String url) { print("web ad: link " + url); }
            public void onPageLoaded(boolean success) { print("web ad: page loaded " + success); }
            public void onVideoEnded(String videoJson, float elapsedTime) { print("web ad: video ended " + videoJson + " " + elapsedTime); }
            public void onVideoStarted() { print("web ad: video started"); }
            public void onViewCollapsed() { print("web ad: collapsed"); }
            public void onViewExpanded() { print("web ad: expanded"); }
            public void onViewHidden() { print("web ad: hidden"); }
            public void onCydevanTrackEvent(String type, String id) { print("web ad: track " + type + " " + id); }
        }, "mraid", false);
        webAd.loadHtml("<html><body><a href='https://example.com/'>Play more</a></body></html>");
        loop();
        WebView page = find(Globals.getRootViewGroup(), WebView.class);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        webAd.show();
        webAd.hide(false);
        webAd.destroy();
        loop();

        // 11. Consent callbacks reach the native object that ptr names
        NativeListener consent = new NativeListener(1001);
        consent.onDialogShowing();
        consent.onError(1, 2, "offline");
        consent.setPtr(1002);
        consent.onSuccess(3);

        host.pause().stop();
        loop();
        print("stopped " + Globals.isStopped());
    }
}
