/*
 * Robolectric tests for push and notification entry points. Vendor push receivers and services are
 * called directly with made-up registrations and messages, much as the push SDKs would call them.
 * The effects are read from SaveSpKey preferences, the IM SDK's stored offline-push config,
 * started intents, the notification manager and the server. launchToMain waits until MainActivity
 * is on top and the IM login is hole_ followed by the user id. Several tests call it before any
 * push arrives. Tests that close the host partway through do so to see what happens once no screen
 * is running.
 */
package com.nortatra.xidi

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.CheckBox
import android.widget.TextView
import com.baidu.mobads.action.BaiduAction
import com.heytap.msp.push.mode.DataMessage
import com.jeremyliao.liveeventbus.LiveEventBus
import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.manger.DeviceIdsManger
import com.nortatra.xidi.push.oppo.OppoPushMsgService
import com.nortatra.xidi.push.oppo.OppoPushService
import com.nortatra.xidi.push.vivo.VivoPushReceiver
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.SplashActivity
import com.nortatra.xidi.ui.activity.TxNotifyPushActivity
import com.nortatra.xidi.ui.activity.chat.MyC2CChatActivity
import com.nortatra.xidi.ui.activity.login.LoginActivity
import com.nortatra.xidi.ui.dialog.ProtocolConfirmDialog
import com.nortatra.xidi.utils.getSpValue
import com.nortatra.xidi.widget.VerificationCodeView
import com.tencent.imsdk.v2.InProcessIMService
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuicore.TUIConstants
import com.tencent.qcloud.tuikit.tuiconversation.model.TxChatFriendBean
import com.vivo.push.model.UPSNotificationMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val host = AppHost()
    /**
     * A getter, so every read fetches the current application rather than one captured when the
     * class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun close() = host.close()

    private fun launchToMain(userId: Long) {
        host.launchLoggedIn(userId)
        // Waits both for the main screen and for the IM login as hole_<id>, the account that the
        // offline-push config is looked up by below.
        assertTrue(host.pumpUntil { host.top() is MainActivity && V2TIMManager.getInstance().loginUser == "hole_$userId" })
    }

    @Test
    fun vivoRegistrationIsStoredAndGivenToIm() {
        val me = newUser()
        launchToMain(me)

        // Called directly, as the vivo SDK calls it when a registration id arrives.
        VivoPushReceiver().onReceiveRegId(app, "vivo-reg-$me")
        // The token reaches the IM asynchronously, so the test waits until a config exists for the
        // user's IM account.
        assertTrue(host.pumpUntil { InProcessIMService.getOfflinePushConfig("hole_$me") != null })
        val config = InProcessIMService.getOfflinePushConfig("hole_$me")
        assertEquals("vivo-reg-$me", config.token)
        assertEquals(0L, config.businessID)
        // Besides going to the IM, the token is saved in SaveSpKey together with the platform, the
        // alias (the IM account id) and the topic all.
        assertEquals("vivo-reg-$me", getSpValue("SaveSpKey", "push_registid_or_token", ""))
        assertEquals("vivo", getSpValue("SaveSpKey", "push_platform ", ""))
        assertEquals("hole_$me", getSpValue("SaveSpKey", "push_alias", ""))
        assertEquals("all", getSpValue("SaveSpKey", "push_topic", ""))
    }

    @Test
    fun pushMessagesReachTheServiceManager() {
        launchToMain(newUser())
        // One DataMessage is passed through both OPPO services, then a vivo notification is
        // clicked. The only check is that the main screen is still on top afterwards.
        val message = DataMessage("m1", "新消息", "{\"type\":\"chat\"}")
        // Robolectric builds each service and runs create() before processMessage, so the service
        // has been through its lifecycle as on a device.
        Robolectric.buildService(OppoPushMsgService::class.java).create().get().processMessage(app, message)
        Robolectric.buildService(OppoPushService::class.java).create().get().processMessage(app, message)
        VivoPushReceiver().onNotificationMessageClicked(app, UPSNotificationMessage().apply {
            msgId = 7
            params = mapOf("ext" to "{\"type\":\"chat\"}")
        })
        assertTrue(host.top() is MainActivity)
    }

    @Test
    fun notificationTapsOpenTheChat() {
        val me = newUser()
        val friend = newUser("小红")
        launchToMain(me)
        val bean = TxChatFriendBean("hole_$friend", "小红")

        // An intent carrying a chat bean, as a notification tap would send while the app runs. It
        // should open the chat for that IM id.
        TxNotificationClickReceiver().onReceive(app, Intent().putExtra(TUIConstants.TUIConversation.CHAT_MESSAGE_BEAN, bean))
        assertTrue(host.pumpUntil { host.top() is MyC2CChatActivity })
        assertEquals("hole_$friend", (host.top() as MyC2CChatActivity).chatId)
        // Closing the host sets up the cold-start case below, with no activity running.
        host.close()

        // From a notification while the app is closed: the launcher gets the chat bean.
        host.start(Intent(app, SplashActivity::class.java).putExtra(TUIConstants.TUIConversation.CHAT_MESSAGE_BEAN, bean))
        // Drains every intent the app has started. Exactly one must be the chat screen, and it
        // must carry the id and name from the bean.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val opened = started.single { it.component?.className == MyC2CChatActivity::class.java.name }
        assertEquals("hole_$friend", opened.getStringExtra("chatId"))
        assertEquals("小红", opened.getStringExtra("chatName"))
    }

    @Test
    fun notificationHelpersBringOnlyThisAppForward() {
        val started = shadowOf(app)
        // Even an intent with no chat bean brings the app forward, and the intent it starts is
        // limited to this package.
        TxNotificationClickReceiver().onReceive(app, Intent())
        assertEquals(app.packageName, started.nextStartedActivity.`package`)

        // No task listed: the app counts as not running.
        assertEquals(0, TxNotificationClickReceiver.isAppAlive(app, app.packageName))
        // Once a task lists MainActivity as its top activity, the same check returns 1.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = ComponentName(app, MainActivity::class.java)
        }))
        assertEquals(1, TxNotificationClickReceiver.isAppAlive(app, app.packageName))
        val bean = TxChatFriendBean("hole_1", "小红")
        // With the app running, the chat intent is sent again to SplashActivity with the bean
        // unchanged, so the launcher does the routing.
        TxNotificationClickReceiver.startActivityWithAppIsRuning(app, Intent().putExtra(TUIConstants.TUIConversation.CHAT_MESSAGE_BEAN, bean))
        val resent = started.nextStartedActivity
        assertEquals(SplashActivity::class.java.name, resent.component?.className)
        assertEquals("hole_1", resent.getParcelableExtra<TxChatFriendBean>(TUIConstants.TUIConversation.CHAT_MESSAGE_BEAN)!!.friendUid)
    }

    @Test
    fun notifyPushActivityHandsOnThePayload() {
        // App not running: the payload is kept and the app is launched.
        host.start(Intent(app, TxNotifyPushActivity::class.java).putExtra("ext", "{\"page\":\"chat\"}"))
        // Waits until the push screen has left the top. The raw ext string, not parsed, is what
        // gets stored.
        assertTrue(host.pumpUntil { host.top() !is TxNotifyPushActivity })
        assertEquals("{\"page\":\"chat\"}", getSpValue("SaveSpKey", "notify_content", ""))

        // App running: the payload goes to the app's bus and the screen closes.
        launchToMain(newUser())
        var got: Any? = null
        // observeForever needs no lifecycle owner, so the test can watch the notify_content bus
        // key directly.
        LiveEventBus.get("notify_content", Any::class.java).observeForever { got = it }
        val push = host.start(Intent(app, TxNotifyPushActivity::class.java).putExtra("ext", "{\"page\":\"mine\"}"))
        host.pump()
        // isFinishing shows the push screen closed itself after posting the payload.
        assertTrue(push.isFinishing)
        assertEquals("{\"page\":\"mine\"}", got)
    }

    @Test
    fun foregroundNotificationShowsWhileTheAppIsAway() {
        val me = newUser()
        launchToMain(me)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // No notification with id 200 exists while the main screen is in front.
        assertNull(shadowOf(notifications).getNotification(200))

        // Closing the host sends the app to the background, and the notification appears.
        host.close()
        val shown = shadowOf(notifications).getNotification(200)
        assertNotNull(shown)
        assertEquals("服务正在运行中", shadowOf(shown).contentText)

        // Bringing the app back to the front removes the notification again.
        launchToMain(me)
        assertNull(shadowOf(notifications).getNotification(200))
    }

    @Test
    fun deviceIdsAreUploadedAndBoundAtLogin() {
        val phone = newPhone()
        // An existing user who logs in through the real phone-and-code flow below, not through
        // launchLoggedIn, so the device ids get bound at that login.
        val userId = AppHost.server.addUser(phone, "老用户", "CD", "北京市", "北京市", "1990-01-01")
        host.launch()
        // A launch with no consent saved shows exactly one dialog fragment, the consent dialog.
        val consent = host.dialogFragments().single() as ProtocolConfirmDialog
        consent.requireView().findViewById<TextView>(R.id.protocol_agree_btn).tap()
        // After consent the app obtains an oaid, which must reach the server before login starts.
        assertTrue(host.pumpUntil { DeviceIdsManger.instance.oaid != null })
        val oaid = DeviceIdsManger.instance.oaid!!
        assertTrue(host.pumpUntil { AppHost.server.oaidKnown(oaid) })

        // pump returns the top activity, and its enter button leads to the login screen.
        host.pump().click(R.id.enter_btn)
        val login = host.pump() as LoginActivity
        assertTrue(BaiduAction.isInitialized())
        login.findViewById<EditText>(R.id.input_phone_et).setText(phone)
        login.findViewById<CheckBox>(R.id.protocol_cb).isChecked = true
        login.click(R.id.next_btn)
        // Waits for the server to issue a code for this phone, then types it in. No further tap
        // follows, yet the oaid still has to end up bound to the user.
        assertTrue(host.pumpUntil { AppHost.server.lastCode(phone) != null })
        login.findViewById<VerificationCodeView>(R.id.input_verify_code_view).setText(AppHost.server.lastCode(phone))
        assertTrue(host.pumpUntil { AppHost.server.boundOaid(userId) == oaid })
    }
}
