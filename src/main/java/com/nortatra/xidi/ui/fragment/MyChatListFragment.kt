/*
 * Shows the chat conversation list, adds per-user VIP details to it and offers a long-press menu
 * for each conversation. In initView the presenter is set up first, then handed to the layout, and
 * the shared adapter is attached to both the list and the presenter before the first load starts.
 * When a load finishes, the ids of the one-to-one conversations go to the view model, and
 * registerVMObserve copies the returned VIP data into the adapter. A long press shows a popup
 * built from mConversationPopActions, and a tap opens a chat screen through TUICore. A one-to-one
 * message listener is added in initView and removed again in onDestroyView.
 */
package com.nortatra.xidi.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMFragment
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.presenter.ChatListPresenter
import com.nortatra.xidi.viewmodel.ChatViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.TUIConstants
import com.tencent.qcloud.tuicore.component.action.PopActionClickListener
import com.tencent.qcloud.tuicore.component.action.PopDialogAdapter
import com.tencent.qcloud.tuicore.component.action.PopMenuAction
import com.tencent.qcloud.tuicore.util.ScreenUtil
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.interfaces.C2CChatEventListener
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.IConversationListAdapter
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListLayout
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MyChatListFragment : BaseVMFragment<ChatViewModel>() {
    private var mConversationPopWindow: PopupWindow? = null
    private var mConversationPopList: ListView? = null
    private var mConversationPopAdapter: PopDialogAdapter? = null
    /**
     * This one list is both the popup's data source and the lookup for clicked rows, so a row's
     * position is also its index here; entries are renamed in place and keep their changes between
     * popups.
     */
    private val mConversationPopActions = mutableListOf<PopMenuAction>()
    private var chatEventListener: C2CChatEventListener? = null
    private lateinit var presenter: ChatListPresenter
    private var mConversationLayout: ConversationLayout? = null
    /**
     * Shared by the conversation list and the presenter; its userVipInfos map is filled from
     * view-model results.
     */
    val adapter by lazy {
        ChatListAdapter()
    }
    val mainScope = MainScope()

    override fun layoutId(): Int {
        return R.layout.conversation_fragment
    }

    override fun initData() {

    }


    override fun initView(savedInstanceState: Bundle?) {
        view?.setBackgroundColor(Color.TRANSPARENT)
        presenter = ChatListPresenter().apply {
            setConversationListener()

            // Joins the ids of the non-group conversations with commas, then drops the trailing
            // comma. For example, one-to-one ids a and b plus one group give "a,b," and then
            // "a,b". If the list is null or has only groups, the builder stays empty and no
            // request is sent.
            setLoadConversationCompletedListener {
                val stringBuilder = StringBuilder()
                it?.forEach { info ->
                    if (info.isGroup.not()) {
                        stringBuilder.append(info.id + ",")
                    }
                }
                if (stringBuilder.isNotBlank()) {
                    mViewModel.getUserVipDetailsByImUid(basePostBody().apply {
                        put(
                            "im_user_ids",
                            stringBuilder.substring(0, stringBuilder.length - 1)
                        )
                        // sign is called last, after im_user_ids has been added to the body.
                        sign()
                    })
                }

            }
            // Same id collection as the load callback, for conversations that arrive later, so new
            // rows also get VIP details.
            setNewConversationCompletedListener {
                val stringBuilder = StringBuilder()
                it?.forEach { info ->
                    if (info.isGroup.not()) {
                        stringBuilder.append(info.id + ",")
                    }
                }
                if (stringBuilder.isNotBlank()) {
                    mViewModel.getUserVipDetailsByImUid(basePostBody().apply {
                        put(
                            "im_user_ids",
                            stringBuilder.substring(0, stringBuilder.length - 1)
                        )
                        sign()
                    })
                }

            }
        }
        // The presenter must exist before this point, because the layout receives it right away.
        mConversationLayout = view?.findViewById(R.id.conversation_layout)
        mConversationLayout?.setPresenter(this.presenter)

        mConversationLayout?.conversationList?.setAdapter(adapter as IConversationListAdapter)
        presenter.setAdapter(adapter)
        // Starts the first load, which in turn triggers the load-completed callback above.
        mConversationLayout?.conversationList?.loadConversation(0)
        initPopMenuAction()


        // Reposts each received one-to-one message on the LiveEventBus key CHAT_MESSAGE_RECIVE, so
        // observers outside this fragment get it.
        chatEventListener = object : C2CChatEventListener() {
            override fun onRecvNewMessage(message: TUIMessageBean) {
                LiveEventBus.get(TUIConstants.TUIConversation.CHAT_MESSAGE_RECIVE, TUIMessageBean::class.java)
                    .post(message)
            }
        }

        TUIChatService.getInstance().addC2CChatEventListener(chatEventListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener was added for this view; a new view adds its own.
        TUIChatService.getInstance().removeC2CChatEventListener(chatEventListener)
    }

    override fun onViewClick() {
        mConversationLayout?.conversationList?.setOnItemClickListener(object :
            ConversationListLayout.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, conversationInfo: ConversationInfo?) {
                // A null conversation here throws, because of the !! operator.
                startChatActivity(conversationInfo!!)
            }
        })
        mConversationLayout?.conversationList?.setOnItemLongClickListener(object :
            ConversationListLayout.OnItemLongClickListener {
            override fun OnItemLongClick(view: View, position: Int, conversationInfo: ConversationInfo) {
                showItemPopMenu(view, conversationInfo)
            }
        })
    }

    override fun registerVMObserve() {
        mViewModel.apply {
            // Observed with the fragment as the lifecycle owner, and failed results are ignored.
            mUserChatListDetails.observe(this@MyChatListFragment) {
                if (it.isSuccess) {
                    mainScope.launch {
                        it.data?.user_vip_infos?.apply {
                            // Each key's value is written into adapter.userVipInfos and replaces
                            // any earlier entry for that key. The list is then refreshed once,
                            // after all entries are written.
                            keys.forEachIndexed { index, key ->
                                adapter.userVipInfos[key] = get(key)!!
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }

                }
            }
        }
    }
    /**
     * Builds the actions in the order top, delete, clear, which sets their row positions. The
     * shared list is cleared before it is refilled, so calling this again does not add duplicates.
     */
    private fun initPopMenuAction() {
        var actions = mutableListOf<PopMenuAction>()
        var action = PopMenuAction()
        action.actionName = resources.getString(R.string.chat_top)
        action.setActionClickListener(object : PopActionClickListener {
            override fun onActionClick(position: Int, data: Any?) {
                // data is the ConversationInfo that showItemPopMenu passes to the click listener.
                mConversationLayout!!.setConversationTop(data as ConversationInfo, null)
            }
        })
        actions.add(action)
        action = PopMenuAction()
        action.setActionClickListener(object : PopActionClickListener {
            override fun onActionClick(position: Int, data: Any?) {
                mConversationLayout!!.deleteConversation(data as ConversationInfo)
            }
        })
        action.actionName = resources.getString(R.string.chat_delete)
        actions.add(action)
        action = PopMenuAction()
        action.actionName = resources.getString(R.string.clear_conversation_message)
        action.setActionClickListener(object : PopActionClickListener {
            override fun onActionClick(position: Int, data: Any?) {
                mConversationLayout!!.clearConversationMessage(data as ConversationInfo)
            }
        })
        actions.add(action)
        mConversationPopActions.clear()
        mConversationPopActions.addAll(actions)
    }

    private fun showItemPopMenu(view: View, conversationInfo: ConversationInfo) {
        if (mConversationPopActions.isEmpty()) {
            return
        }
        // A new popup view, click handler and adapter are made for each long press, so the handler
        // acts on this conversation.
        val pop = LayoutInflater.from(activity)
            .inflate(R.layout.conversation_pop_menu_layout, null)
        mConversationPopList = pop.findViewById(R.id.pop_menu_list)
        mConversationPopList?.onItemClickListener = object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes mConversationPopActions directly, because the popup adapter is
                // given that same list below.
                val action = mConversationPopActions[position]
                if (action.actionClickListener != null) {
                    action.actionClickListener.onActionClick(position, conversationInfo)
                }
                if (mConversationPopWindow != null) {
                    mConversationPopWindow!!.dismiss()
                }
            }

        }
        val size = mConversationPopActions.size
        for (i in 0 until size) {
            val action = mConversationPopActions[i]
            // The pin label is switched by comparing the visible text. A pinned conversation shows
            // quit_chat_top, and an unpinned one gets chat_top back, which undoes a rename from an
            // earlier popup.
            if (conversationInfo.isTop) {
                if (action.actionName == resources.getString(R.string.chat_top)) {
                    action.actionName = resources.getString(R.string.quit_chat_top)
                }
            } else {
                if (action.actionName == resources.getString(R.string.quit_chat_top)) {
                    action.actionName = resources.getString(R.string.chat_top)
                }
            }
        }
        mConversationPopAdapter = PopDialogAdapter()
        mConversationPopList?.adapter = mConversationPopAdapter
        mConversationPopAdapter?.setDataSource(mConversationPopActions)
        mConversationPopWindow = PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The background is set together with isOutsideTouchable, so a touch outside the popup
        // closes it.
        mConversationPopWindow!!.setBackgroundDrawable(ColorDrawable())
        mConversationPopWindow!!.isOutsideTouchable = true
        mConversationPopWindow!!.setOnDismissListener(null)
        // Offsets are relative to the anchor's bottom-left corner. The menu starts at the item's
        // horizontal middle and a third of its height above its bottom. Its height is estimated as
        // three 45 dp rows. For example, with a 180 px item and 45 dp equal to 135 px, y is -60
        // and height is 405. If view.y + 180 - 60 + 405 passes the layout's bottom, y becomes
        // -465.
        val x = view.width / 2
        var y = -view.height / 3
        val height = ScreenUtil.dip2px(45f) * 3
        // Show the menu above the item when it would run past the bottom of the list
        if (view.y + view.height + y + height > mConversationLayout!!.bottom) {
            y -= height
        }
        mConversationPopWindow?.showAsDropDown(view, x, y, Gravity.TOP or Gravity.START)
    }

    /**
     * chatType is 2 for groups and 1 otherwise. Draft fields are added only when a draft exists,
     * and face URL and group type only for groups. The target activity is chosen by name through
     * TUICore.
     */
    private fun startChatActivity(conversationInfo: ConversationInfo) {
        val bundle = Bundle()
        bundle.putInt("chatType", if (conversationInfo.isGroup) 2 else 1)
        bundle.putString("chatId", conversationInfo.id)
        bundle.putString("chatName", conversationInfo.title)
        if (conversationInfo.draft != null) {
            bundle.putString("draftText", conversationInfo.draft.draftText)
            bundle.putLong("draftTime", conversationInfo.draft.draftTime)
        }
        bundle.putBoolean("isTopChat", conversationInfo.isTop)
        if (conversationInfo.isGroup) {
            bundle.putString("faceUrl", conversationInfo.iconPath)
            bundle.putString("groupType", conversationInfo.groupType)
        }
        if (conversationInfo.isGroup) {
            TUICore.startActivity("MyGroupChatActivity", bundle)
        } else {
            TUICore.startActivity("MyC2CChatActivity", bundle)
        }
    }
}
