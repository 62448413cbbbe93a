/*
 * Opens the chat with the current bottle's user after a successful reply, unless the dialog has
 * lost its activity or is no longer showing.
 */
package com.nortatra.xidi.ui.dialog

import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.PonyIMManger

class ReplyChatRunnable(private val observer: ReplyResultObserver) : Runnable {
    override fun run() {
        // The runnable is posted with a delay, so the dialog may already be gone when it fires;
        // then it does nothing.
        if (observer.dialog.activity == null || observer.dialog.dialog == null || !observer.dialog.dialog!!.isShowing) return
        //跳转到IM
        observer.dialog.dismissLoading()
        PonyIMManger.instance.startChat(observer.dialog.currentBottle!!.im_user_id, false)
        observer.dialog.toast("彼此交换成功，请查收")
    }
}
