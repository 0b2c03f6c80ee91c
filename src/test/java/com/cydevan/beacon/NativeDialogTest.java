/*
 * Tests NativeDialog's mapping of button labels to AlertDialog buttons and the index it reports to
 * its listener, which appends each index to m_pressed.
 */
package com.cydevan.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest
{
    private final List<Integer> m_pressed = new ArrayList<>();

    /**
     * showDialog puts its dialog on the UI thread, so the looper is idled before the latest dialog
     * is fetched.
     */
    private AlertDialog show(String... buttons)
    {
        NativeDialog.showDialog("Title", "Message", buttons, m_pressed::add);
        TestHost.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void pressedButtonIndexReachesTheListener() throws Exception
    {
        TestHost.start();
        // With three labels, "Later" goes to the neutral button, and pressing the negative button
        // reports index 2 and closes the dialog.
        AlertDialog dialog = show("Yes", "Later", "No");
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(2), m_pressed);
    }

    @Test
    public void twoButtonsUsePositiveAndNeutralAndDismissReportsMinusOne() throws Exception
    {
        TestHost.start();
        // With two labels, the second goes to the neutral button, which reports index 1.
        AlertDialog dialog = show("Yes", "No");
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.idle();

        // Dismissing a dialog without pressing a button reports -1.
        show("Ok").dismiss();
        TestHost.idle();
        assertEquals(List.of(1, -1), m_pressed);
    }
}
