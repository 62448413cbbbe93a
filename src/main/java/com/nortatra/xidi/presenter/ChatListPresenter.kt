/*
 * Extends the conversation presenter so that a caller gets each loaded or newly arrived
 * conversation list through one callback per event. The base class handles the list first. Each
 * setter replaces any earlier listener, and with none set the events only reach the base class.
 */
package com.nortatra.xidi.presenter

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter

class ChatListPresenter : ConversationPresenter() {
    private var loadConversationCompletedListener: ((MutableList<ConversationInfo>?) -> Unit)? = null
    private var newConversationListener: ((MutableList<ConversationInfo>?) -> Unit)? = null

    override fun onLoadConversationCompleted(conversationInfoList: MutableList<ConversationInfo?>?) {
        super.onLoadConversationCompleted(conversationInfoList)
        // The cast only changes the declared element type: the same list object is passed, and any
        // null elements stay in it.
        loadConversationCompletedListener?.invoke(conversationInfoList as MutableList<ConversationInfo>?)
    }

    override fun onNewConversation(conversationInfoList: MutableList<ConversationInfo?>?) {
        super.onNewConversation(conversationInfoList)
        newConversationListener?.invoke(conversationInfoList as MutableList<ConversationInfo>?)
    }

    fun setLoadConversationCompletedListener(listener: (MutableList<ConversationInfo>?) -> Unit) {
        this.loadConversationCompletedListener = listener
    }

    fun setNewConversationCompletedListener(listener: (MutableList<ConversationInfo>?) -> Unit) {
        this.newConversationListener = listener
    }
}
