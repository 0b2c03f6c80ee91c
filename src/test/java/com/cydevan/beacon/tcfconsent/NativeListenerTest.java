/*
 * Checks, by capturing System.out, that NativeListener callbacks are addressed to the pointer it
 * holds at call time: 7 from the constructor for the first two calls, then 9 after setPtr. The
 * finally block puts the console back even if a callback throws.
 */
package com.cydevan.beacon.tcfconsent;

import static org.junit.Assert.assertEquals;

import com.cydevan.beacon.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class NativeListenerTest
{
    @Test
    public void callbacksReachTheNativeObjectThatPtrNames() throws Exception
    {
        TestHost.start();
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            NativeListener listener = new NativeListener(7);
            listener.onDialogShowing();
            listener.onError(2, 5, "no network");
            listener.setPtr(9);
            listener.onSuccess(1);
        } finally {
            System.setOut(console);
        }
        assertEquals("native 7: dialogShowing\nnative 7: error status=2 error=5 message=no network\n"
            + "native 9: success status=1\n", out.toString());
    }
}
