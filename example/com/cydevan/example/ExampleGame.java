package com.cydevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydevan.audioanalytics.AudioAnalyticsHelper;
import com.cydevan.beacon.Globals;
import com.cydevan.beacon.IActivityListener;
import com.cydevan.beacon.Localization;
import com.cydevan.beacon.NativeDialog;
import com.cydevan.beacon.Utils;
import com.cydevan.beacon.ads.WebViewWrapper;
import com.cydevan.beacon.tcfconsent.NativeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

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

        // 8. Web view ad: the page loads and the player follows nothing
        WebViewWrapper webAd = new WebViewWrapper(new WebViewWrapper.Listener() {
            public void onLinkClicked(String url) { print("web ad: link " + url); }
            public void onPageLoaded(boolean success) { print("web ad: page loaded " + success); }
            public void onVideoEnded(String code, float time) { print("web ad: video ended " + code + " " + time); }
            public void onVideoStarted() { print("web ad: video started"); }
            public void onViewCollapsed() { print("web ad: collapsed"); }
            public void onViewExpanded() { print("web ad: expanded"); }
            public void onViewHidden() { print("web ad: hidden"); }
            public void onCydevanTrackEvent(String type, String id) { print("web ad: track " + type + " " + id); }
        }, "mraid", false);
        webAd.loadHtml("<html><body><a href='https://example.com/'>Play more</a></body></html>");
        loop();
        WebView page = (WebView) ((ViewGroup) Globals.getRootViewGroup().getChildAt(0)).getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        webAd.show();
        webAd.hide(false);
        webAd.destroy();
        loop();

        // 11. Consent callbacks reach the native object that ptr names
        System.load(new File("target/native/libconsentnative.so").getAbsolutePath());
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
