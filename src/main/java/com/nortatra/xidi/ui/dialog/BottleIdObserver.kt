/*
 * Starts a bottle check on the dialog each time the observed value changes.
 */
package com.nortatra.xidi.ui.dialog

import androidx.lifecycle.Observer

class BottleIdObserver<T>(val dialog: BottleContentDialog) : Observer<T> {
    override fun onChanged(it: T) {
        //安全判断
        (it as Number).toInt()
        dialog.checkBottle(CheckBottleAction(this))
    }

}
