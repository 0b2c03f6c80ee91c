/*
 * Package-private helpers for banner ads: converting dp to pixels, adding and removing a banner
 * view on the activity, and parsing config numbers leniently.
 */
package com.cydevan.beacon.ads;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cydevan.beacon.Globals;

class BannerUtils
{
    static final int BANNER_HEIGHT_LEADER = 90;

    /**
     * Scales by the display density and rounds, e.g. 90 dp at density 1.5 gives 135 px, and 50 dp
     * at 2.0 gives 100 px.
     */
    static int dip2px(int dipValue)
    {
        final float scale = Globals.getActivity().getResources().getDisplayMetrics().density;
        return Math.round(dipValue * scale);
    }

    /**
     * Detaching the view from its parent lets showBanner add it again later, since Android refuses
     * to add a view that already has a parent.
     */
    static void hideBanner(View _banner)
    {
        if (_banner == null) {
            return;
        }

        _banner.setVisibility(View.GONE);

        ViewParent parent = _banner.getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeView(_banner);
        }
    }

    /**
     * The banner sizes itself (WRAP_CONTENT) and is placed by the gravity that BeaconGravity
     * converts to Android's form; it goes straight on the activity content, not on Globals' root
     * view.
     */
    static void showBanner(View _banner, int _gravity)
    {
        if (_banner == null) {
            return;
        }

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                  FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                  BeaconGravity.convertToAndroid(_gravity));

        _banner.setVisibility(View.VISIBLE);

        Globals.getActivity().addContentView(_banner, p);
    }

    /**
     * Returns 0 for null, empty or non-numeric text such as "12px", and the parsed value
     * otherwise, e.g. "90" gives 90.
     */
    static int stoi(String value)
    {
        int res = 0;
        if (value != null && !value.isEmpty()) {
            try {
                res = Integer.valueOf(value);
            } catch (NumberFormatException e) {
            }
        }
        return res;
    }
}
