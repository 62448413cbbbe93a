/*
 * Reacts to a reply result: on success, exchange-type bottles open a chat after a delay and other
 * types move on to the next bottle; a failure toasts the response message.
 */
package com.nortatra.xidi.ui.dialog

import androidx.lifecycle.Observer
import com.nortatra.xidi.R
import com.nortatra.xidi.entity.wine.BottleGameType
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.network.ApiResponse
import com.noober.background.view.BLTextView

//回应消息
class ReplyResultObserver(val dialog: BottleContentDialog) : Observer<ApiResponse<Any>> {
    override fun onChanged(it: ApiResponse<Any>?) {
        if (it!!.isSuccess()) {
            // Compares the current bottle's interaction_type with the type names of the three
            // exchange games.
            when (dialog.currentBottle!!.interaction_type) {
                //如果是私聊
                BottleGameType.EXCHANGE_PHOTO.typeName(),
                BottleGameType.EXCHANGE_VOICE.typeName(),
                BottleGameType.EXCHANGE_SECRET.typeName() -> {
                    dialog.showLoading(true)
                    //进入聊天
                    dialog.view!!.findViewById<BLTextView>(R.id.replay_btn).postDelayed(ReplyChatRunnable(this), 800)
                }
                else -> {
                    dialog.nextBottle()
                    dialog.toast("回应成功")
                }
            }
        } else {
            dialog.toast(it.message)
        }

    }
}
