/*
 * Drives the login flows end to end under Robolectric through an AppHost, whose server hands out
 * users, SMS codes and ids that the assertions read back. Each test starts from the launcher,
 * where the consent dialog must be agreed before the SMS login screen is reached. openLogin and
 * sendCode bring a test to the point where a code has been issued and can be typed. host.pump and
 * host.pumpUntil run the app between steps. The tests then check the top activity, the saved token
 * and the IM login name that follows a successful login.
 */
package com.nortatra.xidi

import android.Manifest
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.g.gysdk.GYManager
import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.SplashToLoginActivity
import com.nortatra.xidi.ui.activity.login.HpLoginInputMessageActivity
import com.nortatra.xidi.ui.activity.login.LoginActivity
import com.nortatra.xidi.ui.activity.login.LoginByOneKeyActivity
import com.nortatra.xidi.ui.activity.login.LoginEditPersonalInformationActivity
import com.nortatra.xidi.ui.dialog.ProtocolConfirmDialog
import com.nortatra.xidi.widget.VerificationCodeView
import com.nortatra.xidi.widget.autolink.AutoLinkTextView
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val host = AppHost()

    /**
     * Runs after every test, failing ones included, so each test's host is closed before the next
     * test starts.
     */
    @After
    fun close() = host.close()

    /** From the launcher to the SMS login screen, consent given. */
    private fun openLogin(): LoginActivity {
        host.launch()
        // The consent dialog must be the only dialog fragment at launch, because single() throws
        // otherwise.
        val consent = host.dialogFragments().single() as ProtocolConfirmDialog
        consent.requireView().findViewById<TextView>(R.id.protocol_agree_btn).tap()
        // Agreeing leads to a screen whose enter button opens SMS login; pump returns the activity
        // now on top, and the cast checks which one it is.
        host.pump().click(R.id.enter_btn)
        return host.pump() as LoginActivity
    }

    /**
     * Types the phone and ticks the protocol box, then waits until the server has recorded a code
     * for that phone, so callers can read it with lastCode.
     */
    private fun LoginActivity.sendCode(phone: String) {
        findViewById<EditText>(R.id.input_phone_et).setText(phone)
        findViewById<CheckBox>(R.id.protocol_cb).isChecked = true
        click(R.id.next_btn)
        host.pumpUntil { AppHost.server.lastCode(phone) != null }
    }

    @Test
    fun consentLinkOpensProtocolPage() {
        host.launch()
        val consent = host.dialogFragments().single() as ProtocolConfirmDialog
        val content = consent.requireView().findViewById<AutoLinkTextView>(R.id.protocol_content_tv)
        val text = content.text as Spanned
        // Tapping the first clickable span stands in for tapping the agreement link in the consent
        // text.
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(content)
        val web = host.pump() as CommonWebActivity
        assertEquals("用户协议", web.intent.getStringExtra("title"))
    }

    @Test
    fun smsLoginOfRegisteredUserOpensMainScreen() {
        val phone = newPhone()
        // The user already exists on the server, so a correct code leads straight to the main
        // screen, not to profile set-up.
        val userId = AppHost.server.addUser(phone, "老用户", "CD", "北京市", "北京市", "1990-01-01")
        val login = openLogin()
        login.sendCode(phone)
        val send = login.findViewById<TextView>(R.id.resend_verify_code_btn)
        // Right after sending, the resend button is disabled and shows a countdown label.
        assertTrue(!send.isEnabled && send.text.startsWith("重新发送("))

        // Filling the code view submits the code with no further tap.
        login.findViewById<VerificationCodeView>(R.id.input_verify_code_view).setText(AppHost.server.lastCode(phone))
        assertTrue(host.pumpUntil { host.top() is MainActivity })
        assertEquals(userId.toString(), UserInfoManger.instance.getUserIdByToken())
        // The IM login follows the app login under the user id with a hole_ prefix, so it is
        // waited for on its own.
        assertTrue(host.pumpUntil { V2TIMManager.getInstance().loginUser == "hole_$userId" })
    }

    @Test
    fun wrongCodeShowsServerMessageAndEmptyPhoneIsRefused() {
        val login = openLogin()
        // With no phone typed, the next button is refused with a toast.
        login.click(R.id.next_btn)
        assertEquals("请输入手机号", latestToast())

        val phone = newPhone()
        login.sendCode(phone)
        // Picks a code that cannot match: if the server sent 0000 the test types 1111, otherwise
        // it types 0000.
        val wrong = if (AppHost.server.lastCode(phone) == "0000") "1111" else "0000"
        login.findViewById<VerificationCodeView>(R.id.input_verify_code_view).setText(wrong)
        val message = login.findViewById<TextView>(R.id.verify_des_tv)
        assertTrue(host.pumpUntil { message.text.toString() == "验证码错误，请重新输入" })
        assertTrue(host.top() is LoginActivity)
    }

    @Test
    fun newUserSetsUpProfileAndEntersMainScreen() {
        val phone = newPhone()
        val login = openLogin()
        login.sendCode(phone)
        login.findViewById<VerificationCodeView>(R.id.input_verify_code_view).setText(AppHost.server.lastCode(phone))
        // A phone unknown to the server leads to the profile set-up screen.
        host.pumpUntil { host.top() is LoginEditPersonalInformationActivity }
        val setUp = host.top() as LoginEditPersonalInformationActivity
        // Next with an empty nickname is refused; the later taps step through nickname, gender and
        // a skipped step.
        setUp.click(R.id.next_btn)
        assertEquals("请输入昵称", latestToast())
        setUp.findViewById<EditText>(R.id.input_nick_name_et).setText("新朋友")
        setUp.click(R.id.next_btn)
        setUp.click(R.id.select_woman)
        setUp.click(R.id.next_btn)
        setUp.click(R.id.skip_btn)
        assertTrue(host.pumpUntil { host.top() is HpLoginInputMessageActivity })
        val more = host.top() as HpLoginInputMessageActivity

        more.click(R.id.mTvMeet)
        host.pump()
        // The gender and city pickers are dialog fragments, but the birth date picker is a plain
        // dialog, so it is read from dialogs().
        val genders = host.dialogFragments().single()
        genders.requireView().findViewById<android.view.View>(R.id.zn_gender).tap()
        genders.requireView().findViewById<android.view.View>(R.id.tvSure).tap()
        more.click(R.id.mTvCity)
        host.pump()
        host.dialogFragments().single().requireView().findViewById<android.view.View>(R.id.tvSure).tap()
        more.click(R.id.mTvBrith)
        host.pump()
        host.dialogs().last().findViewById<android.view.View>(R.id.btn_date_ok).tap()
        more.click(R.id.mTvIntro)
        val intro = host.pump()
        intro.findViewById<EditText>(R.id.input_nickname_et).setText("喜欢看海的人")
        intro.click(R.id.commit_btn)
        host.pump()
        assertEquals("喜欢看海的人", more.findViewById<TextView>(R.id.mTvIntro).text.toString())
        more.click(R.id.mTvNext)
        assertTrue(host.pumpUntil { host.top() is MainActivity })
        // The id is looked up afterwards because this login created the user.
        val userId = AppHost.server.userIdByPhone(phone)!!
        assertTrue(host.pumpUntil { V2TIMManager.getInstance().loginUser == "hole_$userId" })
    }

    @Test
    fun oneKeyLoginUsesOperatorNumberElseFallsBackToSms() {
        val login = openLogin()
        // With phone state granted but no operator number set, one-key login fails with a toast
        // and stays on the SMS screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        login.click(R.id.one_key_login_btn)
        host.pump()
        assertEquals("一键登录异常,请重试或者使用验证码登录", latestToast())
        assertTrue(host.top() is LoginActivity)

        val phone = newPhone()
        val userId = AppHost.server.addUser(phone, "一键", "ZN", "北京市", "北京市", "1990-01-01")
        GYManager.setOperatorPhone(phone)
        // finally clears the operator number even when an assertion fails, so later tests start
        // without one.
        try {
            login.click(R.id.one_key_login_btn)
            val oneKey = host.pump() as LoginByOneKeyActivity
            oneKey.findViewById<CheckBox>(R.id.protocol_cb).isChecked = true
            oneKey.click(R.id.login_btn)
            assertTrue(host.pumpUntil { host.top() is MainActivity })
            assertEquals(userId.toString(), UserInfoManger.instance.getUserIdByToken())
        } finally {
            GYManager.setOperatorPhone(null)
        }
    }

    @Test
    fun returningUserEntersMainScreenAndRefusedTokenGoesToGuide() {
        // Closing the host after the first launch allows a second launch within the same test.
        assertTrue(host.launchLoggedIn(newUser()) is MainActivity)
        host.close()

        // A saved token the server does not accept sends the launch to the login guide.
        UserInfoManger.instance.saveToken("not-a-token")
        host.launch()
        assertTrue(host.pumpUntil { host.top() is SplashToLoginActivity })
    }
}
