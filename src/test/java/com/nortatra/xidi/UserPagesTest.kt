/*
 * Robolectric tests for user pages, photo uploads, bottles, profile editing, follow lists, invites
 * and admin actions. Each test creates users on AppHost.server and often seeds state through api,
 * which posts JSON as that user with their bearer token and fails on any non-zero code. It then
 * launches the app logged in, taps views and pumps until a condition holds. Results are usually
 * checked twice: in the views, and through the same endpoints the app calls. Gallery picks write
 * small files into the cache and hand them to PictureSelectionConfig.listener. Lists are laid out
 * on a tall canvas so their rows exist as child views.
 */
package com.nortatra.xidi

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.HpLookUserImageActivity
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.TxLookMaxImageActivity
import com.nortatra.xidi.ui.activity.bottle.PutBottleActivity
import com.nortatra.xidi.ui.activity.chat.MyC2CChatActivity
import com.nortatra.xidi.ui.activity.setting.ReportUserActivity
import com.nortatra.xidi.ui.activity.user.HpFollowAndFansActivity
import com.nortatra.xidi.ui.activity.user.PersonalInfoEditActivity
import com.nortatra.xidi.ui.activity.user.TxInviteUserActivity
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.FhUserDialog
import com.nortatra.xidi.ui.dialog.GenderSelectorDialog
import com.nortatra.xidi.ui.dialog.HpInivteInputDialog
import com.nortatra.xidi.ui.dialog.HpInivteShareDialog
import com.nortatra.xidi.ui.dialog.HpPersonaChooseGenderDialog
import com.nortatra.xidi.ui.dialog.HpUserImageFunDialog
import com.nortatra.xidi.ui.dialog.ManageUserDialog
import com.nortatra.xidi.ui.dialog.ProvinceAndCitySelectorDialog
import com.nortatra.xidi.ui.dialog.UserMoreDialog
import com.nortatra.xidi.ui.dialog.WgUserDialog
import com.nortatra.xidi.widget.imagewatchor.ImageWatcher
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UserPagesTest {
    /**
     * One host per test instance, closed after each test.
     */
    private val host = AppHost()

    /** OSS credentials last 3 s here, so each upload fetches new ones. */
    @Before
    fun shortLivedUploadCredentials() = AppHost.server.setOssCredentialLifetimeSeconds(3)

    @After
    fun close() = host.close()

    /** The own page, opened from the mine tab. */
    private fun openOwnPage(userId: Long): TxUserHomeActivity {
        // The cast relies on launchLoggedIn having saved a session, so the first screen is
        // MainActivity.
        val main = host.launchLoggedIn(userId) as MainActivity
        main.click(R.id.tab_mine_tv)
        // Waits until the stored user info is this user, so the header tap opens this user's own
        // page.
        assertTrue(host.pumpUntil { UserInfoManger.instance.userInfo?.id?.toLong() == userId })
        main.click(R.id.user_info_layout)
        assertTrue(host.pumpUntil { host.top() is TxUserHomeActivity })
        return host.top() as TxUserHomeActivity
    }

    /** Another user's page, opened as the app's user rows open it. */
    private fun openPage(viewer: Long, userId: Long): TxUserHomeActivity {
        val main = host.launchLoggedIn(viewer) as MainActivity
        main.click(R.id.tab_mine_tv)
        assertTrue(host.pumpUntil { UserInfoManger.instance.userInfo?.id?.toLong() == viewer })
        // luncher is the entry point the app's user rows use. The viewer's own info is loaded
        // first, as in openOwnPage.
        TxUserHomeActivity.luncher(main, userId.toString())
        assertTrue(host.pumpUntil { host.top() is TxUserHomeActivity })
        val page = host.top() as TxUserHomeActivity
        // Waits for the page's IM id to become hole_<id> but does not assert it. Later follow and
        // chat taps run against that state.
        host.pumpUntil { page.userImId == "hole_$userId" }
        return page
    }

    /** Another phone: what that user's own app sends to the server. */
    private fun api(userId: Long, name: String, vararg body: Pair<String, Any>): JsonObject {
        // Goes straight to the server rather than through the app, so seeding and checks leave the
        // app's own state alone.
        val c = URL(AppHost.server.baseUrl() + name).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Authorization", "Bearer " + AppHost.server.tokenFor(userId))
        // The body is a JSON object built from the pairs. With no pairs it is {}.
        c.outputStream.use { it.write(com.google.gson.Gson().toJson(mapOf(*body)).toByteArray()) }
        val answer = JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
        // The whole answer is used as the failure message, so a refused call shows the server's
        // reply.
        assertEquals(answer.toString(), 0, answer.get("code").asInt)
        return answer
    }

    /** The gallery the app opened hands back these pictures (small files the phone holds). */
    private fun pickFromGallery(vararg names: String) {
        // The app must have just started the picture library's picker. nextStartedActivity
        // consumes that intent, so later checks only see newer ones.
        val gallery = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(gallery.component!!.className.startsWith("com.luck.picture.lib"))
        val media = names.map { name ->
            val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
            // The file name is appended after the first four bytes, so every file's content is
            // different.
            file.writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47) + name.toByteArray())
            // Every path field points at the same file, so the app finds it whichever field it
            // reads.
            LocalMedia().apply {
                path = file.path
                realPath = file.path
                androidQToPath = file.path
                compressPath = file.path
                fileName = name
            }
        }
        // Calls the picker's result listener directly, in place of the library's own return.
        PictureSelectionConfig.listener.onResult(media.toMutableList())
    }

    private fun rows(list: RecyclerView): List<View> {
        // Measures and lays out the list at 1080 × 20000 px so that every row that fits is bound
        // and attached. The children are then the rows in adapter order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * first() throws if no laid-out row shows that name.
     */
    private fun rowNamed(list: RecyclerView, name: String): View =
        rows(list).first { it.findViewById<TextView>(R.id.tvUserName).text.toString() == name }

    /**
     * Looks in the newest dialog fragment. It tries the fragment's view first, then the Dialog
     * window for dialogs whose content is set on the window.
     */
    private fun dialogView(id: Int): View = host.dialogFragments().last().let { it.view?.findViewById(id) ?: it.dialog!!.findViewById(id) }

    /** The list pulled up to its end: what the refresh layout hands its load-more listener. */
    private fun pullUp(layout: SmartRefreshLayout) {
        // Calls the layout's private load-more listener directly, without the drag gesture and the
        // state checks the layout applies to it.
        val listener = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
        (listener.get(layout) as com.scwang.smart.refresh.layout.listener.OnLoadMoreListener).onLoadMore(layout)
    }

    /** The phone pauses an activity that finishes (the host here does not). */
    private fun leave(activity: android.app.Activity) {
        // The host does not pause an activity it finishes, so the pause is called by hand. Code
        // that runs on pause then sees a finishing activity.
        activity.finish()
        android.app.Instrumentation().callActivityOnPause(activity)
    }

    /**
     * The user's media list as the server holds it, fetched as that user.
     */
    private fun medias(userId: Long): List<JsonObject> =
        api(userId, "usermedias", "user_id" to userId).getAsJsonObject("data").getAsJsonArray("medias").map { it.asJsonObject }

    /**
     * The user's profile object from the server.
     */
    private fun profile(userId: Long): JsonObject = api(userId, "userprofile").getAsJsonObject("data")

    /**
     * A depth-first search for the first ImageView in the watcher. The !! fails if there is none.
     */
    private fun pictureIn(watcher: ImageWatcher): ImageView {
        fun walk(v: View): ImageView? = when (v) {
            is ImageView -> v
            is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { walk(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return walk(watcher)!!
    }

    @Test
    fun ownPageFromMineTabShowsTabsAndThrowsBottle() {
        val me = newUser("我自己")
        val page = openOwnPage(me)
        assertTrue(host.pumpUntil { page.findViewById<TextView>(R.id.mTvName).text.toString() == "我自己" })
        // The edit and upload controls show on one's own page, and a new user's follow count reads
        // 0.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.mTvEdit).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.mTvUpload).visibility)
        assertEquals("0", page.findViewById<TextView>(R.id.mTvFollowNum).text.toString())

        // Page 1 of the pager is the bottle tab, where upload is hidden.
        page.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 1
        host.pump()
        assertEquals(View.GONE, page.findViewById<View>(R.id.mTvUpload).visibility)
        page.click(R.id.put_bottle_layout)
        assertTrue(host.pumpUntil { host.top() is PutBottleActivity })
        val put = host.top()
        val types = put.findViewById<RecyclerView>(R.id.rv)
        // Looks up the 心情瓶 type by its name on every call, because the type list loads
        // asynchronously.
        fun mood() = rows(types).firstOrNull { it.findViewById<TextView>(R.id.bottle_type_name_tv)?.text?.toString() == "心情瓶" }
        assertTrue(host.pumpUntil { mood() != null })
        mood()!!.tap()
        host.pump()
        put.findViewById<EditText>(R.id.bottle_content_et).setText("今天的心情")
        put.click(R.id.put_bottle_btn)
        // Sending the bottle closes the put screen, leaving the own page on top.
        assertTrue(host.pumpUntil { host.top() === page })
        val list = page.findViewById<RecyclerView>(R.id.rcv_list)
        // The new bottle is the only row in the page's bottle list.
        assertTrue(host.pumpUntil { rows(list).size == 1 })
    }

    @Test
    fun otherUsersPageFollowsChatsAndMoreMenu() {
        val me = newUser("访客")
        val other = newUser("主人")
        val page = openPage(me, other)
        val follow = page.findViewById<TextView>(R.id.mTvFollow)
        // Follow toggles: the first tap gives the server one followed user, and the second puts
        // the label back to +关注.
        assertEquals("+关注", follow.text.toString())
        follow.tap()
        assertTrue(host.pumpUntil { follow.text.toString() == "已关注" })
        assertEquals(1, api(me, "mefollowusers").getAsJsonObject("data").get("total_count").asInt)
        follow.tap()
        assertTrue(host.pumpUntil { follow.text.toString() == "+关注" })

        // Both mTvChat and tv_xkgd open a chat. Each chat is finished so the page is back on top
        // for the next tap.
        page.click(R.id.mTvChat)
        assertTrue(host.pumpUntil { host.top() is MyC2CChatActivity })
        host.top().finish()
        host.pump()

        page.click(R.id.tv_xkgd)
        assertTrue(host.pumpUntil { host.top() is MyC2CChatActivity })
        host.top().finish()
        host.pump()

        page.click(R.id.im_more)
        host.pump()
        // Report, the first entry of the more menu, opens ReportUserActivity.
        assertTrue(host.dialogFragments().last() is UserMoreDialog)
        dialogView(R.id.tvReport).tap()
        assertTrue(host.pumpUntil { host.top() is ReportUserActivity })
        host.top().finish()
        host.pump()

        page.click(R.id.im_more)
        host.pump()
        dialogView(R.id.tvBack).tap()
        // tvBack sets the page's userIsBack flag, and the server's blacklist then holds exactly
        // one user.
        assertTrue(host.pumpUntil { page.userIsBack })
        assertEquals(1, api(me, "userblacklist").getAsJsonObject("data").getAsJsonArray("black_users").size())
    }

    @Test
    fun othersPageHidesOwnControlsAndCounts() {
        val me = newUser("看客")
        val other = newUser("别人")
        // Seeds one secret_game bottle, so the other user's bottle tab has exactly one row.
        api(other, "sendbottle", "bottle_type" to "secret_game", "content" to "别人的秘密")
        val page = openPage(me, other)
        assertTrue(host.pumpUntil { page.findViewById<TextView>(R.id.mTvName).text.toString() == "别人" })
        listOf(R.id.mTvEdit, R.id.mTvUpload, R.id.put_bottle_layout).forEach {
            assertEquals(View.GONE, page.findViewById<View>(it).visibility)
        }
        // Counts show as *** on another user's page, and tapping them opens nothing: the page
        // stays on top.
        assertEquals("***", page.findViewById<TextView>(R.id.mTvFollowNum).text.toString())
        page.click(R.id.mTvFollowNum)
        host.pump()
        assertTrue(host.top() === page)

        page.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 1
        host.pump()
        val list = page.findViewById<RecyclerView>(R.id.rcv_list)
        assertTrue(host.pumpUntil { rows(list).size == 1 })
        // The delete control tv_del is hidden on another user's bottle.
        assertEquals(View.GONE, rows(list)[0].findViewById<View>(R.id.tv_del).visibility)
    }

    @Test
    fun photosUploadOpenPinAndDelete() {
        val me = newUser("摄影师")
        // Sets an avatar under the server's h5 path before the page opens, so mIvHeader has a
        // picture.
        api(me, "userupdate", "avatar" to AppHost.server.root() + "h5/img/avatar.png")
        val page = openOwnPage(me)
        page.click(R.id.mTvUpload)
        pickFromGallery("a.png", "b.png")
        // The server must hold both pictures before the grid is checked.
        assertTrue(host.pumpUntil { medias(me).size == 2 })
        val grid = page.findViewById<RecyclerView>(R.id.mRecycler)
        assertTrue(host.pumpUntil { rows(grid).size == 2 })

        rows(grid)[1].tap()
        assertTrue(host.pumpUntil { host.top() is HpLookUserImageActivity })
        val viewer = host.top() as HpLookUserImageActivity
        val watcher = viewer.findViewById<ImageWatcher>(R.id.v_image_watcher)
        // A long press on the shown picture opens HpUserImageFunDialog with its top and delete
        // entries.
        assertTrue(pictureIn(watcher).performLongClick())
        host.pump()
        assertTrue(host.dialogFragments().last() is HpUserImageFunDialog)
        dialogView(R.id.mTvTop).tap()
        // Pinning leaves exactly one media with is_top = 1 on the server.
        assertTrue(host.pumpUntil { medias(me).count { it.get("is_top").asInt == 1 } == 1 })
        assertTrue(host.pumpUntil { latestToast() == "已设置置顶" })

        assertTrue(pictureIn(watcher).performLongClick())
        host.pump()
        // On the second long press the top entry reads 取消置顶, and tapping it unpins the picture.
        assertEquals("取消置顶", (dialogView(R.id.mTvTop) as TextView).text.toString())
        dialogView(R.id.mTvTop).tap()
        assertTrue(host.pumpUntil { medias(me).none { it.get("is_top").asInt == 1 } })
        assertTrue(host.pumpUntil { latestToast() == "已取消置顶" })

        assertTrue(pictureIn(watcher).performLongClick())
        host.pump()
        dialogView(R.id.mTvDelete).tap()
        // Deleting starts a new HpLookUserImageActivity in place of the old one, and the server
        // keeps one of the two pictures.
        assertTrue(host.pumpUntil { host.top() is HpLookUserImageActivity && host.top() !== viewer })
        assertEquals(1, medias(me).size)
        // The host does not pause activities on its own (see leave), so both viewers are paused
        // here before the grid is expected to show one picture.
        android.app.Instrumentation().callActivityOnPause(viewer)
        leave(host.top())
        assertTrue(host.pumpUntil { rows(grid).size == 1 })

        page.click(R.id.mIvHeader)
        // Tapping the avatar opens the full-size image screen.
        assertTrue(host.pumpUntil { host.top() is TxLookMaxImageActivity })
    }

    @Test
    fun ninePhotosAreTheLimit() {
        val me = newUser("九张")
        val page = openOwnPage(me)
        page.click(R.id.mTvUpload)
        pickFromGallery(*Array(9) { "p$it.png" })
        // Nine uploads take longer, so pumpUntil gets a larger limit of 10000.
        assertTrue(host.pumpUntil(10000) { medias(me).size == 9 })
        val grid = page.findViewById<RecyclerView>(R.id.mRecycler)
        assertTrue(host.pumpUntil { rows(grid).size == 9 })

        page.click(R.id.mTvUpload)
        // A tenth tap is refused with a toast and starts no picker. peekNextStartedActivity is
        // null because pickFromGallery already consumed the first picker intent.
        assertEquals("为了让形象照质量更高，目前只允许上传9张~", latestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
    }

    @Test
    fun bottlesOnUserPagePageReplyAndVipLock() {
        val me = newUser("捞瓶人")
        val other = newUser("丢瓶人")
        // The ten text bottles sent while other has VIP kind 1 show as locked to the viewer. The
        // secret_game bottle sent after the kind is reset to 0 stays open to a reply.
        AppHost.server.setVipKind(other, 1)
        repeat(10) { api(other, "sendbottle", "bottle_type" to "text", "content" to "VIP瓶子$it") }
        AppHost.server.setVipKind(other, 0)
        api(other, "sendbottle", "bottle_type" to "secret_game", "content" to "我的秘密")

        val page = openPage(me, other)
        page.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 1
        host.pump()
        val list = page.findViewById<RecyclerView>(R.id.rcv_list)
        // The first page shows 10 of the 11 bottles, and pulling up loads the last one.
        assertTrue(host.pumpUntil { rows(list).size == 10 })
        pullUp(page.findViewById(R.id.refresh))
        assertTrue(host.pumpUntil { list.adapter!!.itemCount == 11 })

        // Rows are newest first, so rows[0] is the secret bottle and rows[1] is one of the locked
        // ones.
        val locked = rows(list)[1]
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.needVip).visibility)
        locked.findViewById<View>(R.id.fl_open_vip).tap()
        assertTrue(host.pumpUntil { host.top() is VipPurchaseActivity })
        // This lock tags the purchase screen vip_bottle.
        assertEquals("vip_bottle", host.top().intent.getStringExtra("vipSource"))
        host.top().finish()
        host.pump()

        val secret = rows(list)[0]
        secret.findViewById<EditText>(R.id.bottle_replyet).setText("我也有个秘密")
        secret.findViewById<View>(R.id.replay_btn).tap()
        assertTrue(host.pumpUntil { host.top() is MyC2CChatActivity })
        // Answering the secret bottle opens the chat and toasts that the exchange succeeded.
        assertEquals("彼此交换成功，请查收", latestToast())
    }

    @Test
    fun ownBottleIsDeletedFromOwnPage() {
        val me = newUser("自己丢")
        api(me, "sendbottle", "bottle_type" to "secret_game", "content" to "删掉我")
        val page = openOwnPage(me)
        page.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 1
        host.pump()
        val list = page.findViewById<RecyclerView>(R.id.rcv_list)
        // Waits for the adapter to hold the bottle and for a laid-out row to exist before tapping
        // inside it.
        assertTrue(host.pumpUntil { list.adapter!!.itemCount == 1 && rows(list).isNotEmpty() })
        rows(list)[0].findViewById<View>(R.id.replay_btn).tap()
        // Replying to one's own bottle is refused with a toast.
        assertEquals("不可回复自己的瓶子哦", latestToast())
        rows(list)[0].findViewById<View>(R.id.tv_del).tap()
        // tv_del removes the bottle from the adapter's data, leaving it empty.
        assertTrue(host.pumpUntil { (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.isEmpty() })
    }

    @Test
    fun paidBottleStaysUnpaidWithoutWeChat() {
        val me = newUser("买家")
        val other = newUser("卖家")
        // A sell_photos bottle with price 6 and a WeChat id. Replying to it creates an order for
        // the buyer.
        api(other, "sendbottle", "bottle_type" to "sell_photos", "content" to "卖照片", "images" to listOf("http://x/1.png"),
            "price" to 6, "wx_num" to "wx123")
        val page = openPage(me, other)
        page.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 1
        host.pump()
        val list = page.findViewById<RecyclerView>(R.id.rcv_list)
        assertTrue(host.pumpUntil { rows(list).size == 1 })
        rows(list)[0].findViewById<View>(R.id.replay_btn).tap()
        // The order exists on the server before the app tries to pay.
        assertTrue(host.pumpUntil { AppHost.server.lastOrder(me) != null })
        assertTrue(host.pumpUntil { latestToast() == "请先安装微信" })
        // Without WeChat the app only toasts and stays on the page.
        assertTrue(host.top() === page)
        val bought = api(me, "wxcheckorder", "order_uuid" to AppHost.server.lastOrder(me)).getAsJsonObject("data")
        // The server reports the order as not paid, with is_pay_succeed 0.
        assertEquals(0, bought.get("is_pay_succeed").asInt)
    }

    @Test
    fun editProfileUpdatesEveryField() {
        val me = newUser("旧名字", "ZN")
        val page = openOwnPage(me)
        page.click(R.id.mTvEdit)
        assertTrue(host.pumpUntil { host.top() is PersonalInfoEditActivity })
        val edit = host.top() as PersonalInfoEditActivity

        edit.click(R.id.avatar_iv)
        pickFromGallery("avatar.png")
        // The avatar upload is stored under an /avatar/ path.
        assertTrue(host.pumpUntil { profile(me).get("avatar").asString.contains("/avatar/") })
        host.pump(1000)
        edit.click(R.id.mTvChangeBg)
        pickFromGallery("cover.png")
        assertTrue(host.pumpUntil { profile(me).get("cover_img").asString.endsWith(".png") })

        // Nickname and intro are edited on activities that share the input_nickname_et and
        // commit_btn ids. pump returns each one.
        edit.click(R.id.user_name_tv)
        val nickname = host.pump()
        nickname.findViewById<EditText>(R.id.input_nickname_et).setText("新名字")
        nickname.click(R.id.commit_btn)
        assertTrue(host.pumpUntil { profile(me).get("nickname").asString == "新名字" })

        edit.click(R.id.user_gender_tv)
        host.pump()
        assertTrue(host.dialogFragments().last() is HpPersonaChooseGenderDialog)
        // btnTS then tv_ok sets gender_str to TS.
        dialogView(R.id.btnTS).tap()
        dialogView(R.id.tv_ok).tap()
        assertTrue(host.pumpUntil { profile(me).get("gender_str").asString == "TS" })

        edit.click(R.id.user_want_gender_tv)
        host.pump()
        assertTrue(host.dialogFragments().last() is GenderSelectorDialog)
        // Ticking cd_gender and confirming adds CD to want_genders.
        dialogView(R.id.cd_gender).tap()
        dialogView(R.id.tvSure).tap()
        assertTrue(host.pumpUntil { profile(me).getAsJsonArray("want_genders").any { it.asString == "CD" } })

        edit.click(R.id.mTvBrith)
        host.pump()
        // The date picker is a plain Dialog, not a fragment. Confirming keeps its preset date,
        // which must equal the date shown on the screen.
        host.dialogs().last().findViewById<View>(R.id.btn_date_ok).tap()
        assertTrue(host.pumpUntil { profile(me).get("birthday").asString == edit.findViewById<TextView>(R.id.mTvBrith).text.toString() })

        edit.click(R.id.user_location_layout)
        host.pump()
        assertTrue(host.dialogFragments().last() is ProvinceAndCitySelectorDialog)
        // Confirms the place picker with its default wheels. The text shown joins province, city
        // and district with dashes.
        dialogView(R.id.tvSure).tap()
        assertTrue(host.pumpUntil { edit.findViewById<TextView>(R.id.user_location_tv).text.toString() == 
            profile(me).let { it.get("province").asString + "-" + it.get("city").asString + "-" + it.get("district").asString } })

        edit.click(R.id.mTvIntro2)
        val intro = host.pump()
        intro.findViewById<EditText>(R.id.input_nickname_et).setText("喜欢看海的人")
        intro.click(R.id.commit_btn)
        assertTrue(host.pumpUntil { profile(me).get("intro").asString == "喜欢看海的人" })
    }

    @Test
    fun coverUploadAfterTheCredentialsExpiredUsesNewOnesAtOnce() {
        val me = newUser("两次换封面")
        openOwnPage(me).click(R.id.mTvEdit)
        assertTrue(host.pumpUntil { host.top() is PersonalInfoEditActivity })
        val edit = host.top()
        edit.click(R.id.mTvChangeBg)
        pickFromGallery("cover1.png")
        assertTrue(host.pumpUntil { profile(me).get("cover_img").asString.endsWith(".png") })
        val first = profile(me).get("cover_img").asString
        // Sleeps past the 3 s credential lifetime, so the second upload has to use new
        // credentials.
        Thread.sleep(3500)
        edit.click(R.id.mTvChangeBg)
        pickFromGallery("cover2.png")
        assertTrue(host.pumpUntil { profile(me).get("cover_img").asString != first })
        host.pump()
        // No first try with the expired credentials, which would fail and say so.
        assertFalse(ShadowToast.showedCustomToast("上传失败", R.id.toast_tv))
    }

    @Test
    fun profileEditKeepsItsDialogAndTellsAFailedCoverUpload() {
        val page = openOwnPage(newUser("转屏"))
        page.click(R.id.mTvEdit)
        assertTrue(host.pumpUntil { host.top() is PersonalInfoEditActivity })
        host.top().click(R.id.user_gender_tv)
        host.pump()
        // Re-created (as on rotation) with the gender dialog open: it comes back and OK closes it.
        val edit = host.recreate() as PersonalInfoEditActivity
        // After recreate the gender dialog fragment is shown again.
        assertTrue(host.dialogFragments().last() is HpPersonaChooseGenderDialog)
        dialogView(R.id.btnTS).tap()
        dialogView(R.id.tv_ok).tap()
        host.pump()
        assertTrue(host.dialogFragments().isEmpty())

        // A picture the phone no longer has cannot be uploaded: the screen says so and is not blocked.
        edit.click(R.id.mTvChangeBg)
        // Consumes the picker intent itself rather than through pickFromGallery, which would write
        // the file.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib"))
        val gone = File(RuntimeEnvironment.getApplication().cacheDir, "gone.png").path
        // Every path points at a file that was never written, so the upload fails.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            path = gone; realPath = gone; androidQToPath = gone; compressPath = gone
        }))
        assertTrue(host.pumpUntil { latestToast() == "上传失败" })
        // No app AlertDialog is left open after the failure.
        assertTrue(host.dialogs().none { it is com.nortatra.xidi.widget.AlertDialog })
    }

    @Test
    fun followsAndFansListsPageAndFollowBack() {
        val me = newUser("人气王")
        // 21 fans: the first page shows 20, and load-more brings the 21st.
        val fans = (1..21).map { newUser("粉丝$it") }
        fans.forEach { api(it, "userfollow", "user_id" to me) }
        val idol = newUser("偶像")
        api(me, "userfollow", "user_id" to idol)
        // me follows the idol and fans[0], so fans[0] no longer offers 回关 in the fans list.
        api(me, "userfollow", "user_id" to fans[0])

        val main = host.launchLoggedIn(me) as MainActivity
        main.click(R.id.tab_mine_tv)
        host.pump()
        main.click(R.id.mLlFans)
        assertTrue(host.pumpUntil { host.top() is HpFollowAndFansActivity })
        val fansList = host.top()
        val rv = fansList.findViewById<RecyclerView>(R.id.rvRecycle)
        assertTrue(host.pumpUntil { rv.adapter!!.itemCount == 20 })
        pullUp(fansList.findViewById(R.id.smartLayout))
        assertTrue(host.pumpUntil { rv.adapter!!.itemCount == 21 })
        // Picks any fan not yet followed back. Following back turns that row's label to 聊天.
        val fan = rows(rv).first { it.findViewById<TextView>(R.id.tvFollow).text.toString() == "回关" }
            .findViewById<TextView>(R.id.tvUserName).text.toString()
        rowNamed(rv, fan).findViewById<View>(R.id.tvFollow).tap()
        assertTrue(host.pumpUntil { rowNamed(rv, fan).findViewById<TextView>(R.id.tvFollow).text.toString() == "聊天" })
        fansList.finish()
        host.pump()

        main.click(R.id.mLlFollow)
        assertTrue(host.pumpUntil { host.top() is HpFollowAndFansActivity && host.top() !== fansList })
        val followList = host.top()
        val rv2 = followList.findViewById<RecyclerView>(R.id.rvRecycle)
        assertTrue(host.pumpUntil { rv2.adapter!!.itemCount == 3 })
        // Unfollowing the idol turns the label back to +关注.
        rowNamed(rv2, "偶像").findViewById<View>(R.id.tvFollow).tap()
        assertTrue(host.pumpUntil { rowNamed(rv2, "偶像").findViewById<TextView>(R.id.tvFollow).text.toString() == "+关注" })
        followList.finish()
        host.pump()

        main.click(R.id.mLlFriend)
        assertTrue(host.pumpUntil { host.top() is HpFollowAndFansActivity && host.top() !== followList })
        val friends = host.top()
        val rv3 = friends.findViewById<RecyclerView>(R.id.rvRecycle)
        assertTrue(host.pumpUntil { rv3.adapter!!.itemCount == 2 })
        // The avatar of a row in the friend list opens that user's page.
        rows(rv3)[0].findViewById<View>(R.id.ivHeader).tap()
        assertTrue(host.pumpUntil { host.top() is TxUserHomeActivity })
    }

    @Test
    fun inviteCodeCopyBindAndShareCard() {
        val inviter = newUser("邀请人")
        // The inviter's code comes from the API before the new user binds it.
        val code = api(inviter, "invite").getAsJsonObject("data").get("invite_code").asString
        val me = newUser("新来的")
        val main = host.launchLoggedIn(me) as MainActivity
        main.click(R.id.tab_mine_tv)
        host.pump()
        main.click(R.id.mLlInvite)
        assertTrue(host.pumpUntil { host.top() is TxInviteUserActivity })
        val invite = host.top()
        val myCode = api(me, "invite").getAsJsonObject("data").get("invite_code").asString
        assertTrue(host.pumpUntil { invite.findViewById<TextView>(R.id.mTvInviteCode).text.toString() == myCode })

        invite.click(R.id.mTvCopy)
        val clipboard = invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying puts the user's own code on the system clipboard.
        assertEquals(myCode, clipboard.primaryClip!!.getItemAt(0).text.toString())

        invite.click(R.id.mTvInputBind)
        host.pump()
        assertTrue(host.dialogFragments().last() is HpInivteInputDialog)
        (dialogView(R.id.mEtCode) as EditText).setText(code)
        dialogView(R.id.mTvSure).tap()
        // A successful bind hides the bind button, and the server records the inviter's id.
        assertTrue(host.pumpUntil { invite.findViewById<View>(R.id.mTvInputBind).visibility == View.GONE })
        assertEquals(inviter.toString(), api(me, "invite").getAsJsonObject("data").get("invite_user_id").asString)

        invite.click(R.id.mTvInvite)
        host.pump()
        assertTrue(host.dialogFragments().last() is HpInivteShareDialog)
        dialogView(R.id.mTvLoc).tap()
        // Saving the share card locally shows the save_success toast.
        assertTrue(host.pumpUntil { latestToast() == invite.getString(R.string.save_success) })
    }

    @Test
    fun managerTagsResetsAndBansAnotherUser() {
        val admin = newUser("管理员")
        // Manager rights on the server make im_eduser visible on other users' pages.
        AppHost.server.setManager(admin, true)
        val other = newUser("违规者")
        val main = host.launchLoggedIn(admin) as MainActivity
        main.click(R.id.tab_mine_tv)
        host.pump(1000)
        TxUserHomeActivity.luncher(main, other.toString())
        assertTrue(host.pumpUntil { host.top() is TxUserHomeActivity })
        val page = host.top() as TxUserHomeActivity
        assertTrue(host.pumpUntil { page.findViewById<View>(R.id.im_eduser).visibility == View.VISIBLE })

        page.click(R.id.im_eduser)
        host.pump()
        assertTrue(host.dialogFragments().last() is ManageUserDialog)
        dialogView(R.id.tvWg).tap()
        host.pump()
        assertTrue(host.dialogFragments().last() is WgUserDialog)
        // Flagging the name resets it to 用户 followed by the user id.
        dialogView(R.id.tvName).tap()
        assertTrue(host.pumpUntil { page.findViewById<TextView>(R.id.mTvName).text.toString() == "用户$other" })

        page.click(R.id.im_eduser)
        host.pump()
        dialogView(R.id.tvGood).tap()
        // tvGood marks the user, and the toast confirms it.
        assertTrue(host.pumpUntil { latestToast() == "已标记" })

        page.click(R.id.im_eduser)
        host.pump()
        dialogView(R.id.tvFh).tap()
        host.pump()
        assertTrue(host.dialogFragments().last() is FhUserDialog)
        // Re-created (as on rotation), the page brings both dialogs back for the same user.
        host.recreate()
        assertTrue(host.dialogFragments().last() is FhUserDialog)
        // tvOne bans the user, and the toast confirms it.
        dialogView(R.id.tvOne).tap()
        assertTrue(host.pumpUntil { latestToast() == "已封禁" })
    }
}
