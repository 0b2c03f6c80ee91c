/*
 * Adapts Listener callbacks to native code: each override passes the stored ptr handle and its
 * arguments on to a matching external JNI function.
 */
package com.cydevan.beacon.tcfconsent

/**
 * Each callback reads ptr when it runs, so reassigning ptr redirects later callbacks.
 */
class NativeListener(var ptr:Long) : Listener {
    // Forward listener callbacks to the native object referenced by ptr
    private external fun dialogShowing(ptr:Long)
    private external fun error(ptr:Long, status:Int, error:Int, message:String)
    private external fun success(ptr:Long, status:Int)

    override fun onDialogShowing() {
        dialogShowing(ptr)
    }

    override fun onError(status:Int, error: Int, message:String) {
        error(ptr, status, error, message)
    }

    override fun onSuccess(status:Int) {
        success(ptr, status)
    }

}
