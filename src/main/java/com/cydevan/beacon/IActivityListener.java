package com.cydevan.beacon;

/**
 * Receives the activity's pause and resume through Globals, on the UI thread.
 */
public interface IActivityListener
{
    void onPause();
    void onResume();
}
