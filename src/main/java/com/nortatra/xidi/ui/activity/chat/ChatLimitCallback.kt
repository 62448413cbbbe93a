/*
 * Dialog callback for the chat-limit prompt. Only the right-hand button acts: it opens the VIP
 * purchase screen from the chat activity, tagged "chat_limit". Other positions do nothing.
 */
package com.nortatra.xidi.ui.activity.chat

import android.content.Intent
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.wuyr.activitymessenger.putExtras

/**
 * 聊天限制提示: 点"开通"去开通VIP
 */
class ChatLimitCallback(private val activity: MyC2CChatActivity) : NoLeakDialogFragment.CustomCallback {
    override fun callback(position: Int, `object`: Any?) {
        if (position == CommonUseDialog.RIGHT_BUTTON_CLICK) {
            activity.startActivity(Intent(activity, VipPurchaseActivity::class.java).putExtras("vipSource" to "chat_limit"))
        }
    }
}
