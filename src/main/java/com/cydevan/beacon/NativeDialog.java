/*
 * Shows a native alert dialog with up to three buttons and reports which one closed it. showDialog
 * builds the object and posts it to the UI thread, where run creates and shows the dialog with
 * this object as click and dismiss handler. A click records the button's index, and the dismissal
 * that follows hands that index to the listener. So a single object carries the state from the
 * click to the dismissal.
 */
package com.cydevan.beacon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class NativeDialog
implements Runnable, DialogInterface.OnClickListener, DialogInterface.OnDismissListener
{
    public interface Listener
    {
        void onDialogDismissed(int pressedButton);
    }

    /**
     * Button i maps to positive, neutral, then negative, so more than three buttons runs past
     * m_buttonIds and throws.
     */
    public static void showDialog(String title, String message, String[] buttons, Listener listener)
    {
        UnityPlayer.currentActivity.runOnUiThread(new NativeDialog(title, message, buttons, listener));
    }

    private static final String TAG = "NativeDialog";
    /**
     * Stays -1 if the dialog is dismissed without any button being clicked.
     */
    private int m_result = -1;
    private int[] m_buttonIds = {
        DialogInterface.BUTTON_POSITIVE,
        DialogInterface.BUTTON_NEUTRAL,
        DialogInterface.BUTTON_NEGATIVE
    };
    private String m_title;
    private String m_message;
    private String[] m_actions;
    private Listener m_listener;

    private NativeDialog(String title, String message, String[] buttons, Listener listener)
    {
        m_title = title;
        m_message = message;
        m_actions = buttons;
        m_listener = listener;
    }

    /**
     * Maps Android's button constant back to its position in the buttons array, e.g.
     * BUTTON_NEUTRAL becomes 1.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        for (int i = 0; i < m_actions.length; i++)
            if (m_buttonIds[i] == which) {
                m_result = i;
                break;
            }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        m_listener.onDialogDismissed(m_result);
    }

    @Override
    public void run()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
        alertDialog.setTitle(m_title);
        alertDialog.setMessage(m_message);

        for (int i = 0; i < m_actions.length; i++)
            alertDialog.setButton(m_buttonIds[i], m_actions[i], this);

        // With cancel disabled, back and outside touches don't close the dialog, so dismissal
        // normally follows a button click.
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(this);
        alertDialog.show();

        // Let long titles wrap instead of being cut to a single line
        int id_title = UnityPlayer.currentActivity.getResources().getIdentifier("alertTitle", "id", "android");
        // getIdentifier returns 0 when the name isn't found, and then the title is left as is.
        if (id_title > 0) {
            TextView title = alertDialog.findViewById(id_title);
            if (title != null) {
                title.setMaxLines(4);
                title.setSingleLine(false);
            }
        }
    }
};
