package com.cydevan.beacon.tcfconsent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

public class NativeListenerTest
{
    @Test
    public void callbacksReachTheNativeObjectThatPtrNames()
    {
        System.load(new File("target/native/libconsentnative.so").getAbsolutePath());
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
