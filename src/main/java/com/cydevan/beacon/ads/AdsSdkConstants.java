/*
 * Gives each ad failure a fixed numeric code and a readable message, read through code() and
 * message().
 */
package com.cydevan.beacon.ads;

final class AdsSdkConstants
{
    /**
     * Errors that the ad implementations report through AdsSdkBase.Listener.onAdError.
     */
    enum Error
    {
        /**
         * The codes are 1, 2 and 3, while ordinal() starts at 0, so only code() gives the number.
         */
        NO_CONTENT(1, "The config names no ad content"),
        LOAD_FAILED(2, "The ad content failed to load"),
        PLAYBACK_FAILED(3, "The video failed to play");

        private final int m_code;
        private final String m_message;

        Error(int code, String message)
        {
            m_code = code;
            m_message = message;
        }

        int code()
        {
            return m_code;
        }

        String message()
        {
            return m_message;
        }
    }
}
