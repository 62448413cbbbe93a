/*
 * Robolectric tests of the chat screens against an IM SDK running in process. phoneOf logs another
 * user in on a separate V2TIMManager device, which sends messages and reads its own conversations.
 * The app under test runs through AppHost as the logged-in user. Helpers open the chat tab, force
 * a layout of the conversation RecyclerView to read its first row, pick long-press menu entries
 * and type into the chat input, waiting with host.pumpUntil. connectImToServer routes the IM's
 * pre-send check to the app's server so its refusals reach the chat; the hook is cleared after
 * every test.
 */
package com.nortatra.xidi

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.auth0.android.jwt.JWT
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.network.HttpRequestClient
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.chat.ChatC2CDetailsActivity
import com.nortatra.xidi.ui.activity.chat.MyC2CChatActivity
import com.nortatra.xidi.ui.activity.setting.ReportUserActivity
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.ui.fragment.MyC2CChatFragment
import com.nortatra.xidi.ui.fragment.MyChatListFragment
import com.tencent.imsdk.v2.InProcessIMService
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUIConstants
import com.tencent.qcloud.tuicore.component.action.PopDialogAdapter
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val host = AppHost()

    @After
    fun close() {
        // Clears the pre-send hook so one test's server check does not leak into the next.
        InProcessIMService.setBeforeSendHook(null)
        host.close()
    }

    /** The other user's phone, logged in to the IM with the sig of their login token. */
    private fun phoneOf(userId: Long, nickname: String): V2TIMManager {
        // The IM password is the user_sig claim inside that user's login token, and the IM user id
        // is "hole_" followed by the user id.
        val sig = JWT(AppHost.server.tokenFor(userId)).getClaim("user_sig").asString()
        return V2TIMManager.newDevice().apply {
            initSDK(RuntimeEnvironment.getApplication(), null)
            login("hole_$userId", sig, null)
            setSelfInfo(V2TIMUserFullInfo().apply { setNickname(nickname) }, null)
        }
    }

    private fun V2TIMManager.sendText(to: Long, text: String) =
        deviceMessageManager.sendMessage(deviceMessageManager.createTextMessage(text), "hole_$to", null)

    /** The phone's own conversation with the user, as its conversation list holds it. */
    private fun V2TIMManager.conversationWith(userId: Long): V2TIMConversation? {
        var list: List<V2TIMConversation>? = null
        // The list arrives through a callback, so the test pumps until it is set. On error it
        // stays null and the !! below fails; at most 100 conversations are read.
        deviceConversationManager.getConversationList(0, 100, object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(result: V2TIMConversationResult) { list = result.conversationList }
            override fun onError(code: Int, desc: String?) {}
        })
        host.pumpUntil { list != null }
        return list!!.firstOrNull { it.userID == "hole_$userId" }
    }

    /** The IM's server-side callback before delivery, answered by the app's server (as deployed). */
    private fun connectImToServer() = InProcessIMService.setBeforeSendHook { from, to, _ ->
        AppHost.server.imBeforeSend(from, to)?.let { InProcessIMService.Refusal(it[0] as Int, it[1] as String) }
    }

    private fun launchToMain(userId: Long): MainActivity {
        host.launchLoggedIn(userId)
        // Waits both for the main screen and for the IM login as this user, since the chat tests
        // need both.
        assertTrue(host.pumpUntil { host.top() is MainActivity && V2TIMManager.getInstance().loginUser == "hole_$userId" })
        return host.top() as MainActivity
    }

    private fun chatList(main: MainActivity): RecyclerView {
        main.click(R.id.tab_chat_tv)
        val fragment = main.supportFragmentManager.fragments.first { it is MyChatListFragment }
        return fragment.requireView().findViewById<ConversationLayout>(R.id.conversation_layout).conversationList
    }

    private fun firstRow(list: RecyclerView): View? {
        // Measuring and laying out at a fixed 1080 by 4000 makes the RecyclerView create its rows
        // without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return if (list.childCount == 0) null else list.getChildAt(0)
    }

    /**
     * Returns null when the view is missing or not visible, so hidden labels compare as null.
     */
    private fun View.text(id: Int): String? =
        findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** Long-presses the row and picks the menu entry with this label. */
    private fun pickFromMenu(row: View, label: String) {
        // The long press must be handled for the popup menu to appear.
        assertTrue(row.performLongClick())
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val items = menu.contentView.findViewById<ListView>(R.id.pop_menu_list)
        val adapter = items.adapter as PopDialogAdapter
        // first() fails the test when no entry has this label.
        val at = (0 until adapter.count).first { adapter.getItem(it).actionName == label }
        items.performItemClick(null, at, at.toLong())
        host.pump()
    }

    private fun openChatFromList(main: MainActivity): MyC2CChatActivity {
        val list = chatList(main)
        assertTrue(host.pumpUntil { firstRow(list) != null })
        firstRow(list)!!.tap()
        assertTrue(host.pumpUntil { host.top() is MyC2CChatActivity })
        return host.top() as MyC2CChatActivity
    }

    private fun MyC2CChatActivity.fragment() =
        supportFragmentManager.findFragmentById(R.id.chat_fragment_container) as MyC2CChatFragment

    /**
     * Each message is read by its extra, which for media holds labels such as "[图片]".
     */
    private fun MyC2CChatActivity.shown(): List<String> =
        fragment().chatView.messageLayout.messages.map { it.extra }

    private fun MyC2CChatActivity.send(text: String) {
        fragment().chatView.inputLayout.inputText.setText(text)
        fragment().chatView.inputLayout.sendButton.tap()
    }

    /** Makes sure the app holds the logged-in user's own profile, as the mine tab loads it. */
    private fun loadOwnProfile(main: MainActivity, userId: Long) {
        main.click(R.id.tab_mine_tv)
        // Waits until the loaded profile's id matches this user.
        assertTrue(host.pumpUntil { com.nortatra.xidi.manger.UserInfoManger.instance.userInfo?.id?.toString() == userId.toString() })
    }

    @Test
    fun conversationListShowsChatsAndItsMenuActs() {
        val me = newUser("小明")
        val friend = newUser("小红", "CD")
        AppHost.server.setVipKind(friend, 10)
        phoneOf(friend, "小红").sendText(me, "在吗")

        val main = launchToMain(me)
        val list = chatList(main)
        // Polls on the VIP label, then reads title, last message and unread count from the same
        // row.
        assertTrue(host.pumpUntil { firstRow(list)?.text(R.id.vip_tag_label) == "年VIP" })
        val row = firstRow(list)!!
        assertEquals("小红", row.text(R.id.conversation_title))
        assertEquals("在吗", row.text(R.id.conversation_last_msg))
        assertEquals("1", row.text(R.id.conversation_unread))

        pickFromMenu(row, "置顶聊天")
        assertTrue(host.pumpUntil { V2TIMManager.getInstance().conversationWith(friend)?.isPinned == true })
        pickFromMenu(firstRow(list)!!, "取消置顶")
        assertTrue(host.pumpUntil { V2TIMManager.getInstance().conversationWith(friend)?.isPinned == false })
        pickFromMenu(firstRow(list)!!, "清空聊天记录")
        // Clearing history leaves the row but with an empty or hidden last message.
        assertTrue(host.pumpUntil { firstRow(list)?.text(R.id.conversation_last_msg).isNullOrEmpty() })

        firstRow(list)!!.tap()
        assertTrue(host.pumpUntil { host.top() is MyC2CChatActivity })
        assertEquals("hole_$friend", (host.top() as MyC2CChatActivity).chatId)
        host.top().finish()
        host.pump()

        pickFromMenu(firstRow(list)!!, "删除聊天")
        // Deleting removes the row and also the conversation on the app's own IM device.
        assertTrue(host.pumpUntil { list.adapter!!.itemCount == 0 })
        assertEquals(null, V2TIMManager.getInstance().conversationWith(friend))
    }

    @Test
    fun chatListListensOnlyWhileItsScreenIsOpen() {
        val me = newUser()
        val friend = newUser("小红")
        chatList(launchToMain(me))
        host.close()
        chatList(launchToMain(me))
        var posts = 0
        // Counts every post of received chat messages on the bus while only the second launch is
        // open.
        LiveEventBus.get(TUIConstants.TUIConversation.CHAT_MESSAGE_RECIVE, TUIMessageBean::class.java).observeForever { posts++ }
        phoneOf(friend, "小红").sendText(me, "在吗")
        assertTrue(host.pumpUntil { posts > 0 })
        host.pump()
        // Exactly one post after the extra pump shows that the closed first launch is no longer
        // forwarding messages.
        assertEquals(1, posts)
    }

    @Test
    fun oneToOneChatSendsAndReceivesText() {
        val me = newUser("小明")
        val friend = newUser("小红", "CD")
        AppHost.server.setVipKind(friend, 1)
        val phone = phoneOf(friend, "小红")
        phone.sendText(me, "你好")

        val chat = openChatFromList(launchToMain(me))
        assertTrue(host.pumpUntil { chat.findViewById<View>(R.id.vip_tag_iv).visibility == View.VISIBLE })
        assertEquals(listOf("你好"), chat.shown())
        assertEquals("小红", chat.findViewById<TextView>(R.id.title_tv).text.toString())

        chat.send("你好呀")
        assertTrue(host.pumpUntil { phone.conversationWith(me)?.lastMessage?.textElem?.text == "你好呀" })
        // The friend's phone sees the reply as one unread message.
        assertEquals(1, phone.conversationWith(me)!!.unreadCount)
        assertEquals(listOf("你好", "你好呀"), chat.shown())

        phone.sendText(me, "在干嘛")
        assertTrue(host.pumpUntil { chat.shown().lastOrNull() == "在干嘛" })

        val follow = chat.findViewById<View>(R.id.focus_btn)
        assertEquals(View.VISIBLE, follow.visibility)
        follow.tap()
        // Following hides the follow button.
        assertTrue(host.pumpUntil { follow.visibility == View.GONE })
    }

    @Test
    fun vipSendsImageAndVoiceNote() {
        val me = newUser("小明")
        val friend = newUser("小红", "CD")
        AppHost.server.setVipKind(me, 1)
        val phone = phoneOf(friend, "小红")
        phone.sendText(me, "发张照片")
        val main = launchToMain(me)
        loadOwnProfile(main, me)
        val chat = openChatFromList(main)
        val input = chat.fragment().chatView.inputLayout

        // For a VIP user, the image entry in the more panel starts the gallery.
        moreButton(chat, "图片").tap()
        val gallery = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(gallery.component!!.className.startsWith("com.luck.picture.lib"))
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        file.writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47))
        // The gallery's result is handed back through its static listener, as the gallery screen
        // would do.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            path = file.path; realPath = file.path; androidQToPath = file.path; compressPath = file.path
        }))
        assertTrue(host.pumpUntil { phone.conversationWith(me)?.lastMessage?.imageElem != null })

        input.voiceButton.tap()
        // About a second between the two taps yields a one-second voice note, shown as 1".
        host.pump(1200)
        input.voiceButton.tap()
        assertTrue(host.pumpUntil { phone.conversationWith(me)?.lastMessage?.soundElem != null })
        assertEquals(listOf("发张照片", "[图片]", "[语音] 1\""), chat.shown())
    }

    private fun moreButton(chat: MyC2CChatActivity, label: String): View {
        // Depth-first search for a TextView whose text equals the label; the !! fails when none is
        // found.
        fun walk(v: View): View? = when {
            v is TextView && v.text.toString() == label -> v
            v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { walk(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return walk(chat.fragment().chatView.inputLayout)!!
    }

    @Test
    fun chatDetailsPinsBlocksReportsAndOpensTheUser() {
        val me = newUser("小明")
        val other = newUser("小红", "CD")
        launchToMain(me)
        // The details screen is started directly with the chat id extra rather than through the
        // chat.
        val details = host.start(Intent(RuntimeEnvironment.getApplication(), ChatC2CDetailsActivity::class.java)
            .putExtra("chatId", "hole_$other"))
        assertTrue(host.pumpUntil { details.findViewById<TextView>(R.id.nickname_tv).text.toString() == "小红" })
        val pin = details.findViewById<SwitchCompat>(R.id.chat_to_top_switch)
        val block = details.findViewById<SwitchCompat>(R.id.block_switch)
        assertFalse(block.isChecked)

        pin.toggle()
        assertTrue(host.pumpUntil { V2TIMManager.getInstance().conversationWith(other)?.isPinned == true })
        block.toggle()
        host.pump()
        // A second details screen checks that both pin and block persisted.
        val again = host.start(Intent(RuntimeEnvironment.getApplication(), ChatC2CDetailsActivity::class.java)
            .putExtra("chatId", "hole_$other"))
        assertTrue(host.pumpUntil { again.findViewById<SwitchCompat>(R.id.block_switch).isChecked })
        assertTrue(again.findViewById<SwitchCompat>(R.id.chat_to_top_switch).isChecked)

        again.click(R.id.report_btn)
        val report = host.pump() as ReportUserActivity
        // The report screen receives the other user's id.
        assertEquals(other, report.intent.getLongExtra("report_userId", 0))
        report.findViewById<TextView>(R.id.report_reason_et).text = "骚扰"
        report.click(R.id.report_submit_btn)
        assertTrue(host.pumpUntil { report.isFinishing })
        assertEquals("举报成功", latestToast())

        again.click(R.id.avatar_iv)
        assertTrue(host.pumpUntil { host.top() is TxUserHomeActivity })
    }

    @Test
    fun nonVipCannotSendImage() {
        val me = newUser("小明")
        val friend = newUser("小红", "CD")
        val phone = phoneOf(friend, "小红")
        phone.sendText(me, "你好")
        val main = launchToMain(me)
        loadOwnProfile(main, me)
        val chat = openChatFromList(main)

        moreButton(chat, "图片").tap()
        assertTrue(host.pumpUntil { host.top() is VipPurchaseActivity })
        assertEquals("开会员后才能发送图片或视频。", latestToast())
        assertEquals("send_bottle", host.top().intent.getStringExtra("vipSource"))
        assertEquals("你好", phone.conversationWith(me)!!.lastMessage.textElem.text)
    }

    @Test
    fun chatLimitCodeOffersVip() {
        val me = newUser("小明")
        val stranger = newUser("小红", "CD")
        connectImToServer()
        val main = launchToMain(me)
        loadOwnProfile(main, me)
        // Five new people written to today already, through the app's own chat check.
        repeat(5) {
            val other = newUser("路人")
            // Five successful calls, each with a different uid; writing to the sixth person below
            // draws the daily-limit message.
            val answer = runBlocking { HttpRequestClient.api.getContent(baseHeaderMap(), basePostBody().apply { put("uid", "hole_$other") }) }
            assertTrue(answer.isSuccess())
        }
        val chat = host.start(Intent(RuntimeEnvironment.getApplication(), MyC2CChatActivity::class.java)
            .putExtra("chatType", 1).putExtra("chatId", "hole_$stranger").putExtra("chatName", "小红")) as MyC2CChatActivity
        host.pump()

        chat.send("你好")
        // A text message to the sixth new person is refused with a toast.
        assertTrue(host.pumpUntil { latestToast()?.startsWith("非VIP用户每天最多和5位新朋友聊天") == true })

        val input = chat.fragment().chatView.inputLayout
        // A voice note to the same person is refused with a dialog instead, whose right button
        // opens VIP purchase with source chat_limit.
        input.voiceButton.tap()
        host.pump(1200)
        input.voiceButton.tap()
        assertTrue(host.pumpUntil { host.dialogFragments().any { it is CommonUseDialog } })
        val dialog = host.dialogFragments().first { it is CommonUseDialog }
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.tvContent).text.startsWith("非VIP用户每天最多和5位新朋友聊天"))
        dialog.requireView().findViewById<View>(R.id.stvRightBtn).tap()
        assertTrue(host.pumpUntil { host.top() is VipPurchaseActivity })
        assertEquals("chat_limit", host.top().intent.getStringExtra("vipSource"))
    }

    @Test
    fun blacklistedUserCannotBeWritten() {
        val me = newUser("小明")
        val friend = newUser("小红", "CD")
        val phone = phoneOf(friend, "小红")
        phone.sendText(me, "你好")
        val chat = openChatFromList(launchToMain(me))
        // Blacklists the friend through the API with type 1, so the chat's next send is refused
        // and the phone's last message stays unchanged.
        val body = basePostBody().apply { put("black_user_id", friend); put("type", 1); sign() }
        assertTrue(runBlocking { HttpRequestClient.api.setBlackList(baseHeaderMap(), body.toRequestBody()) }.isSuccess())

        chat.send("还在吗")
        assertTrue(host.pumpUntil { latestToast() == "你已将对方加入黑名单，无法发送消息" })
        assertEquals("你好", phone.conversationWith(me)!!.lastMessage.textElem.text)
    }
}
