/*
 * Reports the device's preferred locale as a string and formats Unix timestamps as local date-time
 * text.
 */
package com.cydevan.beacon;

import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class Localization
{
    /**
     * From Android N on, reads the first entry of the activity configuration's locale list; before
     * N, uses Locale.getDefault(), with toString ("en_US" style) below Lollipop and a BCP 47 tag
     * ("en-US" style) otherwise; any failure is logged and yields "en-US".
     */
    public static String deviceLocale()
    {
        String locale = "en-US";
        int apiLevel = Globals.getAPILevel();
        try {
            if (apiLevel < Build.VERSION_CODES.N) {
                Locale deflocale = Locale.getDefault();
                if (apiLevel < Build.VERSION_CODES.LOLLIPOP)
                    locale = deflocale.toString();
                else
                    locale = deflocale.toLanguageTag();
            }
            else {
                LocaleList locales = UnityPlayer.currentActivity.getResources().getConfiguration().getLocales();
                Locale deflocale = locales.get(0);
                if (apiLevel < Build.VERSION_CODES.LOLLIPOP)
                    locale =  deflocale.toString();
                else
                    locale =  deflocale.toLanguageTag();
            }
        }
        catch (Throwable ex) {
            Log.e("Localization", "Unable to get locale", ex);
        }
        return locale;
    }

    /**
     * Multiplies seconds by 1000 to get the milliseconds Date expects, then formats with the
     * default locale and time zone, medium date and short time.
     */
    public static String getLocalDateAndTime(long unixTimestampSeconds)
    {
        Date date = new Date(unixTimestampSeconds * 1000);
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        return df.format(date);
    }
}
