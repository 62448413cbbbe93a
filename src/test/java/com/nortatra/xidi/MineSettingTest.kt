/*
 * Exercises the mine tab and the settings screens it opens, logged in as users created on the
 * AppHost server, whose VIP kind, blocks, releases and codes set up each case. openMine and
 * openSettings bring the app to a known screen. dialog, confirm and setLock wait for and drive the
 * app's dialog fragments, and back() finishes the top activity. Assertions read views, toasts, the
 * server and the user cached in UserInfoManger. idleUntil stands in for host.pump where a started
 * intent must stay queued so it can be read, as with the installer.
 */
package com.nortatra.xidi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.SplashToLoginActivity
import com.nortatra.xidi.ui.activity.setting.BlackListActivity
import com.nortatra.xidi.ui.activity.setting.FeedBackActivity
import com.nortatra.xidi.ui.activity.setting.ModifyPhoneActivity
import com.nortatra.xidi.ui.activity.setting.PermissionsManagerActivity
import com.nortatra.xidi.ui.activity.setting.PrivacySettingActivity
import com.nortatra.xidi.ui.activity.setting.SettingActivity
import com.nortatra.xidi.ui.activity.user.HpFollowAndFansActivity
import com.nortatra.xidi.ui.activity.user.TxInviteUserActivity
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.AppPasswordChangeDialog
import com.nortatra.xidi.ui.dialog.AppPasswordVerifyDialog
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.ui.dialog.TxUploadAppDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MineSettingTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    /** From the launcher, logged in, to the mine tab with the user card filled. */
    private fun openMine(userId: Long, nickname: String): MainActivity {
        // The wait for the nickname on the card means the user's profile has loaded before the
        // caller reads the tab.
        host.launchLoggedIn(userId)
        assertTrue(host.pumpUntil { host.top() is MainActivity })
        val main = host.top() as MainActivity
        main.click(R.id.tab_mine_tv)
        assertTrue(host.pumpUntil { main.findViewById<TextView>(R.id.user_name_tv).text == nickname })
        return main
    }

    /** The mine tab's "more" row: the settings screen, with the stealth state loaded. */
    private fun openSettings(userId: Long, nickname: String = "测试用户"): SettingActivity {
        openMine(userId, nickname).click(R.id.more_layout)
        // pump returns the new top activity, which the cast checks is the settings screen.
        return host.pump() as SettingActivity
    }

    /**
     * Finishing the top activity and pumping returns the screen below it, so a test can go on from
     * there.
     */
    private fun back(): Activity {
        host.top().finish()
        return host.pump()
    }

    /**
     * Waits until a dialog fragment of type T shows, then returns the newest one. Because T is
     * reified, the is check can test the type at run time; if none ever shows, the assertion
     * fails.
     */
    private inline fun <reified T : DialogFragment> dialog(): T {
        assertTrue(host.pumpUntil { host.dialogFragments().any { it is T } })
        return host.dialogFragments().last { it is T } as T
    }

    private fun DialogFragment.tapView(id: Int) = requireView().findViewById<View>(id).tap()

    private fun DialogFragment.type(id: Int, text: String) =
        requireView().findViewById<EditText>(id).setText(text)

    /** The right-hand (confirm) button of the app's confirm dialog. */
    private fun confirm() = dialog<CommonUseDialog>().tapView(R.id.stvRightBtn)

    /** Turns the app lock on from a switch, giving a new password in the set-up dialog. */
    private fun setLock(screen: Activity, password: String) {
        // The switch opens a set-up dialog instead of turning the lock on at once; the password
        // typed into editAction is sent with the right-hand button.
        screen.click(R.id.app_password_sb)
        val set = dialog<AppPasswordChangeDialog>()
        set.type(R.id.editAction, password)
        set.tapView(R.id.stvRightBtn)
    }

    /** Runs the looper without starting what the app asks for, so a started intent can be read. */
    private fun idleUntil(done: () -> Boolean): Boolean {
        // The deadline is ten seconds of wall time. Each round advances the main looper by 10 ms
        // and then checks, and the real sleep gives work on other threads, such as a download,
        // time to move on. It returns false only after the full ten seconds.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun mineTabShowsCardsAndOpensItsPages() {
        val userId = newUser("我的名字")
        // The assertions below show VIP kind 10 on the card as a year VIP with no end date.
        AppHost.server.setVipKind(userId, 10)
        val main = openMine(userId, "我的名字")
        assertTrue(host.pumpUntil { main.findViewById<TextView>(R.id.vip_tag_iv).text == "年VIP" })
        assertEquals("永久有效", main.findViewById<TextView>(R.id.tv_vip_2).text.toString())
        // A new user has no fans.
        assertEquals("0", main.findViewById<TextView>(R.id.mTvFansNum).text.toString())

        // Each row opens its own page, and back() returns to the main screen before the next row
        // is tapped.
        main.click(R.id.mLlFans)
        assertTrue(host.pump() is HpFollowAndFansActivity)
        back()
        main.click(R.id.user_info_layout)
        assertTrue(host.pump() is TxUserHomeActivity)
        back()
        main.click(R.id.mLlInvite)
        assertTrue(host.pump() is TxInviteUserActivity)
        back()
        main.click(R.id.more_layout)
        assertTrue(host.pump() is SettingActivity)
    }

    @Test
    fun yearVipTurnsStealthOnFromMineTab() {
        val userId = newUser("隐身用户")
        AppHost.server.setVipKind(userId, 10)
        val main = openMine(userId, "隐身用户")
        // The switch is turned on from the mine tab; the settings screen loads the state again and
        // must show it checked.
        main.click(R.id.app_stealth_sb)
        host.pump()
        main.click(R.id.more_layout)
        val settings = host.pump() as SettingActivity
        assertTrue(host.pumpUntil { settings.findViewById<CompoundButton>(R.id.app_stealth_sb).isChecked })
    }

    @Test
    fun stealthOfNonYearVipOffersVipScreen() {
        val userId = newUser("月会员")
        AppHost.server.setVipKind(userId, 1)
        val main = openMine(userId, "月会员")
        main.click(R.id.app_stealth_sb)
        // For VIP kind 1 the switch opens an offer dialog and stays off; the dialog's right button
        // opens the purchase screen tagged with the chat_limit source.
        val upsell = dialog<CommonUseDialog>()
        assertFalse(main.findViewById<CompoundButton>(R.id.app_stealth_sb).isChecked)
        upsell.tapView(R.id.stvRightBtn)
        val vip = host.pump() as VipPurchaseActivity
        assertEquals("chat_limit", vip.intent.getStringExtra("vipSource"))
    }

    @Test
    fun appLockSetOnMineTabIsAskedForAfterNextLogin() {
        val userId = newUser("锁用户")
        AppHost.server.setVipKind(userId, 1)
        val main = openMine(userId, "锁用户")
        setLock(main, "123456")
        // The lock counts as on only once the cached user reports is_security_on as 1.
        assertTrue(host.pumpUntil { UserInfoManger.instance.userInfo?.is_security_on == 1 })
        assertTrue(main.findViewById<CompoundButton>(R.id.app_password_sb).isChecked)

        main.click(R.id.more_layout)
        // Logging out goes through the settings screen's logout button and the confirm dialog.
        host.pump().click(R.id.logout_btn)
        confirm()
        assertTrue(host.pumpUntil { host.top() is SplashToLoginActivity })

        openMine(userId, "锁用户")
        // After logging in again with the lock on, the password dialog appears on the main screen.
        val verify = dialog<AppPasswordVerifyDialog>()
        host.pump(400) // the dialog raises the keyboard 300 ms after it shows; a person types after that
        verify.type(R.id.editAction, "111111")
        verify.tapView(R.id.stvRightBtn)
        // A wrong six-digit password is refused with a toast, and the dialog stays open for
        // another try.
        assertEquals("密码验证失败,请输入正确的密码", latestToast())
        verify.type(R.id.editAction, "123456")
        verify.tapView(R.id.stvRightBtn)
        assertTrue(host.pumpUntil { host.dialogFragments().none { it is AppPasswordVerifyDialog } })
    }

    @Test
    fun appLockPasswordUnderSixDigitsIsRefused() {
        val userId = newUser("短密码")
        AppHost.server.setVipKind(userId, 1)
        val main = openMine(userId, "短密码")
        setLock(main, "12345")
        // Five digits are refused: the set-up dialog stays open and the cached lock flag stays 0.
        assertEquals("请输入六位数字密码", latestToast())
        assertTrue(host.dialogFragments().any { it is AppPasswordChangeDialog })
        assertEquals(0, UserInfoManger.instance.userInfo?.is_security_on)
    }

    @Test
    fun appLockOfNonVipOffersVipScreen() {
        // This user has no VIP kind set, so the lock switch opens a dialog asking for VIP, leaves
        // the switch off and leads to the purchase screen tagged security_password.
        val settings = openSettings(newUser("非会员"), "非会员")
        setLock(settings, "123456")
        val need = dialog<CommonUseDialog>()
        assertEquals("需要小酒馆VIP", need.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        assertFalse(settings.findViewById<CompoundButton>(R.id.app_password_sb).isChecked)
        need.tapView(R.id.stvRightBtn)
        val vip = host.pump() as VipPurchaseActivity
        assertEquals("security_password", vip.intent.getStringExtra("vipSource"))
    }

    @Test
    fun settingsChangesAppLockWithRightOldPasswordThenTurnsItOff() {
        val userId = newUser("改密码")
        AppHost.server.setVipKind(userId, 1)
        val settings = openSettings(userId, "改密码")
        setLock(settings, "123456")
        // Setting the lock for the first time stores the code on the cached user and shows the
        // password-changed toast.
        assertTrue(host.pumpUntil { UserInfoManger.instance.userInfo?.security_code == "123456" })
        assertEquals("应用锁密码修改成功", latestToast())

        settings.click(R.id.modify_app_password_layout)
        val change = dialog<AppPasswordChangeDialog>()
        // A wrong old password is refused with a toast. editAction still holds 654321, so only the
        // old password is typed again before the second try.
        change.type(R.id.confirm_old_password_et, "000000")
        change.type(R.id.editAction, "654321")
        change.tapView(R.id.stvRightBtn)
        assertEquals("旧密码不正确", latestToast())
        change.type(R.id.confirm_old_password_et, "123456")
        change.tapView(R.id.stvRightBtn)
        assertTrue(host.pumpUntil { UserInfoManger.instance.userInfo?.security_code == "654321" })

        // Turning the lock off needs no dialog: the flag goes back to 0 and no dialog fragment is
        // left.
        settings.click(R.id.app_password_sb)
        assertTrue(host.pumpUntil { UserInfoManger.instance.userInfo?.is_security_on == 0 })
        assertFalse(settings.findViewById<CompoundButton>(R.id.app_password_sb).isChecked)
        assertTrue(host.dialogFragments().isEmpty())
    }

    @Test
    fun settingsClearsCacheAndInstallsDownloadedUpdate() {
        // The release is published before settings opens, so the version row shows 3.0.0 and the
        // update marker is visible.
        AppHost.server.publishRelease(300, "3.0.0", "修复了一些问题", false)
        val app = RuntimeEnvironment.getApplication()
        // 4096 bytes in the cache directory make the shown size non-zero; clearing must delete the
        // file and show 0KB.
        File(app.cacheDir, "image_cache").writeBytes(ByteArray(4096))
        val settings = openSettings(newUser())
        assertNotEquals("0KB", settings.findViewById<TextView>(R.id.cache_size_tv).text.toString())
        settings.click(R.id.clear_cache_layout)
        confirm()
        assertEquals("0KB", settings.findViewById<TextView>(R.id.cache_size_tv).text.toString())
        assertFalse(File(app.cacheDir, "image_cache").exists())

        assertTrue(host.pumpUntil { settings.findViewById<TextView>(R.id.tv_version).text == "3.0.0" })
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.tv_update).visibility)
        settings.click(R.id.update_setting_layout)
        val update = dialog<TxUploadAppDialog>().dialog!!
        assertEquals("修复了一些问题", update.findViewById<TextView>(R.id.tvUpdateContent).text.toString())
        // Makes canRequestPackageInstalls return true before the update button is tapped.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        update.findViewById<View>(R.id.btn_update_sure).tap()
        val apps = shadowOf(app)
        // The tap starts the download, and the wait ends once an install intent is queued.
        assertTrue(idleUntil { apps.peekNextStartedActivity()?.action == Intent.ACTION_INSTALL_PACKAGE })
        val install = apps.nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is shared by a content URI whose authority is the package name followed by
        // .file.path.share.
        assertEquals("${app.packageName}.file.path.share", install.data!!.authority)
        // The file is found by the URI's last path segment under the parent of the external files
        // directory, and its bytes must equal the package the server serves.
        val apk = app.getExternalFilesDir(null)!!.parentFile!!.walk().single { it.name == install.data!!.lastPathSegment }
        assertArrayEquals(URL(AppHost.server.root() + "files/xidi-3.0.0.apk").readBytes(), apk.readBytes())

        // Tapped again, the package already downloaded goes to the installer, with no second download.
        update.findViewById<View>(R.id.btn_update_sure).tap()
        assertTrue(idleUntil { apps.peekNextStartedActivity()?.action == Intent.ACTION_INSTALL_PACKAGE })
        apps.nextStartedActivity
        // Nothing further may start: this waits the full ten seconds of idleUntil and expects
        // false.
        assertFalse(idleUntil { apps.peekNextStartedActivity() != null })
    }

    @Test
    fun logoutReturnsToLoginGuide() {
        val userId = newUser()
        val settings = openSettings(userId)
        // The IM login is awaited first, so the test can see that logout ends it.
        assertTrue(host.pumpUntil { V2TIMManager.getInstance().loginUser == "hole_$userId" })
        settings.click(R.id.logout_btn)
        // Re-created (as on rotation) with the question open: it comes back, without the old
        // screen's answer, and closes; asked again, it logs out.
        val again = host.recreate()
        confirm()
        host.pump()
        assertTrue(host.dialogFragments().isEmpty())
        again.click(R.id.logout_btn)
        confirm()
        assertTrue(host.pumpUntil { host.top() is SplashToLoginActivity })
        // Logout leaves the saved token as an empty string and the IM user logged out.
        assertEquals("", UserInfoManger.instance.token)
        assertTrue(host.pumpUntil { V2TIMManager.getInstance().loginUser == null })
    }

    @Test
    fun blackListPagesAndRemoves() {
        val userId = newUser()
        // Blocking 21 users, one more than the first page shows, means loading more must add
        // exactly one row.
        val blocked = (1..21).map { newUser("拉黑$it") }
        blocked.forEach { AppHost.server.block(userId, it) }
        val settings = openSettings(userId)
        settings.click(R.id.black_list_layout)
        val list = host.pump() as BlackListActivity
        val rows = list.findViewById<RecyclerView>(R.id.rvRecycle)
        assertTrue(host.pumpUntil { rows.adapter!!.itemCount == 20 })
        list.findViewById<SmartRefreshLayout>(R.id.smartLayout).autoLoadMore()
        assertTrue(host.pumpUntil { rows.adapter!!.itemCount == 21 })

        // Unblocking row 0 must unblock blocked.last(), so the list puts the user blocked last at
        // the top.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.remove_black_list_btn).tap()
        assertTrue(host.pumpUntil { rows.adapter!!.itemCount == 20 })
        assertFalse(AppHost.server.isBlocked(userId, blocked.last()))
    }

    @Test
    fun feedbackIsSent() {
        val settings = openSettings(newUser())
        settings.click(R.id.feedback_layout)
        val feedback = host.pump() as FeedBackActivity
        feedback.findViewById<EditText>(R.id.feedback_content_et).setText("希望增加夜间模式")
        feedback.click(R.id.submit_btn)
        // Sent feedback closes the screen and shows a thank-you toast.
        assertTrue(host.pumpUntil { feedback.isFinishing })
        assertTrue(latestToast()!!.startsWith("感谢你对"))
    }

    @Test
    fun emptyFeedbackIsRefused() {
        val settings = openSettings(newUser())
        settings.click(R.id.feedback_layout)
        val feedback = host.pump() as FeedBackActivity
        // Text of only spaces is refused with a toast, and after a pump the screen is still open.
        feedback.findViewById<EditText>(R.id.feedback_content_et).setText("  ")
        feedback.click(R.id.submit_btn)
        assertTrue(latestToast()!!.startsWith("请填写你对"))
        host.pump()
        assertFalse(feedback.isFinishing)
    }

    @Test
    fun modifyPhoneSendsCodeAndReturnsToLogin() {
        val userId = newUser()
        val phone = newPhone()
        val settings = openSettings(userId)
        settings.click(R.id.modify_phone_layout)
        val modify = host.pump() as ModifyPhoneActivity
        modify.findViewById<EditText>(R.id.editPhone).setText(phone)
        modify.click(R.id.resend_verify_code_btn)
        // The code is sent to the new phone; once the server has recorded it, the test types it
        // and submits.
        assertTrue(host.pumpUntil { AppHost.server.lastCode(phone) != null })
        modify.findViewById<EditText>(R.id.editCode).setText(AppHost.server.lastCode(phone))
        modify.click(R.id.submit_btn)
        assertTrue(host.pumpUntil { host.top() is SplashToLoginActivity })
        // After the change the new phone maps to the same user, and the session token is cleared.
        assertEquals(userId, AppHost.server.userIdByPhone(phone))
        assertEquals("", UserInfoManger.instance.token)
    }

    @Test
    fun privacySettingsOpenProtocolPagesAndDeleteAccount() {
        val phone = newPhone()
        val settings = openSettings(AppHost.server.addUser(phone, "注销用户", "ZN", "北京市", "北京市", "1995-05-05"), "注销用户")
        settings.click(R.id.privacy_setting_layout)
        val privacy = host.pump() as PrivacySettingActivity
        privacy.click(R.id.privacy_protocol_layout)
        val page = host.pump() as CommonWebActivity
        // The protocol page URL is under the server root's h5 path.
        assertEquals(AppHost.server.root() + "h5/privacy_protocol.html", page.intent.getStringExtra("url"))
        back()

        privacy.click(R.id.unregister_layout)
        // Deleting the account takes two dialogs: the left button of the first, then the right
        // button of a confirm dialog; afterwards the server no longer knows the phone.
        dialog<CommonUseDialog>().tapView(R.id.stvLeftBtn)
        host.pump()
        confirm()
        assertTrue(host.pumpUntil { host.top() is SplashToLoginActivity })
        assertNull(AppHost.server.userIdByPhone(phone))
    }

    @Test
    fun permissionsScreenListsGrantedAndOpensSystemSettings() {
        val app = RuntimeEnvironment.getApplication()
        // Of the four permissions set here only the camera is granted, so the screen lists a
        // single row, titled for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO)
        val settings = openSettings(newUser())
        settings.click(R.id.privacy_setting_layout)
        host.pump().click(R.id.system_permissions_layout)
        val screen = host.pump() as PermissionsManagerActivity
        val rows = screen.findViewById<RecyclerView>(R.id.rv)
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("相机", rows.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.permission_title).text.toString())

        screen.click(R.id.system_config_btn)
        // Robolectric records started activities, so the intent is read straight from the shadow's
        // queue; it opens the app's details page by package URI.
        val open = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.action)
        assertEquals("package:${app.packageName}", open.data.toString())
    }
}
