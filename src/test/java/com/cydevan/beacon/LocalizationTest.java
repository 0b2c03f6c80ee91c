/*
 * Tests Localization's device locale tag, read from the host activity's configuration, and its
 * formatting of a seconds timestamp with the default zone and locale.
 */
package com.cydevan.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalizationTest
{
    @Test
    @Config(qualifiers = "fr-rCA")
    public void deviceLocaleIsTheTagOfTheActivityConfiguration() throws Exception
    {
        TestHost.start();
        assertEquals("fr-CA", Localization.deviceLocale());

        // With no current activity, deviceLocale falls back to "en-US".
        UnityPlayer.currentActivity = null;
        assertEquals("en-US", Localization.deviceLocale());
    }

    @Test
    public void localDateAndTimeOfSecondsUsesDefaultZoneAndLocale()
    {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The argument is in seconds, and the text is formatted in UTC for the US locale; the
        // optional comma and \s in the pattern allow for variations in the separators.
        String text = Localization.getLocalDateAndTime(1700000000L);
        assertTrue(text, text.matches("Nov 14, 2023,? 10:13\\sPM"));
    }
}
