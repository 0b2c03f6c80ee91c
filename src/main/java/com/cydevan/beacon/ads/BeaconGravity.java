package com.cydevan.beacon.ads;

import android.view.Gravity;

/**
 * The plug-in's own gravity values, a 3 x 3 grid read row by row:
 * 0 top left, 1 top center, 2 top right, 3 center left, 4 center, 5 center right,
 * 6 bottom left, 7 bottom center, 8 bottom right.
 */
final class BeaconGravity
{
    private static final int[] HORIZONTAL = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };
    private static final int[] VERTICAL = { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };

    static int convertToAndroid(int gravity)
    {
        return HORIZONTAL[gravity % 3] | VERTICAL[gravity / 3];
    }
}
