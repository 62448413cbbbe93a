/*
 * Observes a string and, on each change, shows a dialog about lifting the chat limit, with
 * ChatLimitCallback handling its buttons.
 */
package com.nortatra.xidi.ui.activity.chat

import androidx.lifecycle.Observer

import com.nortatra.xidi.ui.dialog.CommonUseDialog

class ChatLimitObserver(private val activity: MyC2CChatActivity) : Observer<String> {

    override fun onChanged(data: String?) {
        // A null value gives an empty dialog body, and the dialog is shown with an empty tag.
        CommonUseDialog.newInstance(
            title = "解除聊天限制",
            content = data ?: "",
            leftText = "放弃",
            rightText = "开通"
        )
            .setCustomCallback(ChatLimitCallback(activity))
            .show(activity.supportFragmentManager,"")
    }
}
