/*
 * Helpers that ask the package manager about installed apps and use the installer and device maker
 * to decide which store provider to use.
 */
package com.cydevan.beacon;

import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Utils
{
    private static final String TAG = "Utils";

    /**
     * API 30 and later use InstallSourceInfo; older levels use getInstallerPackageName. A null
     * installer or any exception yields an empty string instead of null.
     */
    public static String getInstallSource()
    {
        try {
            String packageName = UnityPlayer.currentActivity.getPackageName();
            PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
            String source = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo info = packageManager.getInstallSourceInfo(packageName);
                if (info != null) {
                    source = info.getInstallingPackageName();
                }
            } else {
                source = packageManager.getInstallerPackageName(packageName);
            }
            if (null != source)
                return source;
            return "";
        } catch (Exception e) {
            Log.d(TAG, "getInstallSource failed with runtime exception " + e);
            return "";
        }
    }

    /**
     * getPackageInfo throws when the package is absent, which the catch turns into false.
     */
    public static boolean isPackageInstalled(String packagename)
    {
        try {
            PackageManager pm = Globals.getActivity().getPackageManager();
            return pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The installer decides first: the vending installer gives true and the other listed installer
     * false. An unknown or empty installer falls through to the maker check, where one listed
     * maker gives false, the other gives false only on the model "Subsystem for Android", and any
     * other maker gives true.
     */
    public static boolean useGooglePlayProvider()
    {
        switch (Utils.getInstallSource()) {
            case "com.android.vending":
                return true;
            case "com.amazon.venezia":
                return false;
            default:
                break;
        }

        String manufacturer = Build.MANUFACTURER.toUpperCase();
        switch (manufacturer) {
            case "AMAZON":
                return false;
            case "MICROSOFT":
                return !Build.MODEL.equalsIgnoreCase("Subsystem for Android");
        }
        return true;
    }
};
