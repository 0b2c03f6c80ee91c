/*
 * Sets up the Open Measurement SDK once per process and keeps the partner object and JS SDK script
 * that the session classes read when building their contexts. initialize checks its arguments on
 * the caller's thread, then does the real work in a task on the UI thread, so getPartner and
 * getScript return null until that task has run.
 */
package com.cydevan.beacon.ads;

import android.util.Log;

import com.iab.omid.library.rovio.Omid;
import com.iab.omid.library.rovio.adsession.Partner;
import com.cydevan.beacon.Globals;

import java.util.concurrent.atomic.AtomicBoolean;

class OMInitializer {
    private static Partner _partner;
    private static String _jsSdk;

    private static AtomicBoolean s_initialized = new AtomicBoolean();

    private static void activate() {
        Omid.activate(Globals.getActivity().getApplicationContext());
    }

    static Partner getPartner() { return _partner; }
    static String getScript() { return _jsSdk; }

    static void initialize(String partnerVersion, String jsSdk) {
        if (s_initialized.get())
            return;
        if (isNullOrEmpty(partnerVersion) || isNullOrEmpty(jsSdk))
            throw new RuntimeException("Invalid parameters");
        Globals.runOnUiThread(() -> {
            // Checked again here because two calls can both pass the first check before either
            // posted task runs.
            if (s_initialized.get())
                return;
            try {
                _partner = Partner.createPartner("ExampleStudio", partnerVersion);
                _jsSdk = jsSdk;
                activate();
                // Set only after activate returns, so a failure leaves it false and a later
                // initialize call can try again.
                s_initialized.set(true);
            } catch (Exception e) {
                Log.e("OMSDK", "Failed to initialize OM SDK: ", e);
            }
        });
    }

    static boolean isInitialized() { return s_initialized.get(); }

    // Local utils
    private static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
