package com.cydevan.beacon.tcfconsent

/**
 * Callbacks of the consent dialog, which belongs to the game's side.
 */
interface Listener {
    fun onDialogShowing()
    fun onError(status:Int, error:Int, message:String)
    fun onSuccess(status:Int)
}
