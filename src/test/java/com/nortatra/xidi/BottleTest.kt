/*
 * Robolectric tests that drive the bottle screens through AppHost, which launches activities,
 * pumps the main looper and lists open dialogs. AppHost.server sets up users, bottles and VIP
 * kinds and answers what was read or uploaded. The helpers reach the cabinet grid inside
 * MainActivity's tab-centre fragment, tap cells by bottle id and return the BottleContentDialog
 * that opens. Each test then asserts on dialog text, toasts and the activity now on top. The host
 * is closed after every test.
 */
package com.nortatra.xidi

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.SplashToLoginActivity
import com.nortatra.xidi.ui.activity.bottle.PutBottleActivity
import com.nortatra.xidi.ui.activity.bottle.BottleTypeAdapter
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.BottleContentDialog
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.ui.dialog.PricePickerDialog
import com.nortatra.xidi.ui.dialog.RecordAudioDialog
import com.nortatra.xidi.ui.fragment.HpNearFragment
import com.nortatra.xidi.ui.fragment.HpTabCenterFragment
import com.nortatra.xidi.ui.fragment.MineTabFragment
import com.nortatra.xidi.ui.fragment.WineCabinetColumnAdapter
import com.nortatra.xidi.ui.fragment.WineCabinetTabFragment
import com.nortatra.xidi.widget.ImagesRecyclerView
import com.nortatra.xidi.widget.RecordPlayView
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer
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
class BottleTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own host.
     */
    private val host = AppHost()

    @After
    fun close() = host.close()

    /**
     * single() fails the test if zero, or more than one, such fragment is attached.
     */
    private fun tabCenter(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<HpTabCenterFragment>().single()

    private fun cabinet(main: MainActivity) =
        tabCenter(main).childFragmentManager.fragments.filterIsInstance<WineCabinetTabFragment>().single()

    private fun grid(main: MainActivity) = cabinet(main).requireView().findViewById<RecyclerView>(R.id.rvRecycle)

    /**
     * An empty list while the adapter is unset or of another type lets pumpUntil keep polling
     * instead of throwing.
     */
    private fun cells(main: MainActivity) = (grid(main).adapter as? WineCabinetColumnAdapter)?.data ?: emptyList()

    /** The viewer has seen every older bottle, so the cabinet holds only the bottles a test throws. */
    private fun viewer(): Long = newUser("看瓶人").also { AppHost.server.markBottlesSeen(it) }

    /**
     * Waits for at least one cell. In the empty-cabinet test every cell has b_id -1, so the grid
     * still has entries there.
     */
    private fun openMain(userId: Long): MainActivity {
        val main = host.launchLoggedIn(userId) as MainActivity
        host.pumpUntil { cells(main).isNotEmpty() }
        return main
    }

    private fun tapCell(main: MainActivity, bottleId: Long): BottleContentDialog {
        // indexOfFirst gives -1 when the bottle is absent, which trips the assert with the bottle
        // id in its message.
        val position = cells(main).indexOfFirst { it.bottle_id == bottleId }
        assertTrue("bottle $bottleId not in the cabinet", position >= 0)
        // The cell must already be laid out; otherwise the view holder is null and !! fails.
        grid(main).findViewHolderForAdapterPosition(position)!!.itemView.tap()
        host.pumpUntil { bottleDialog() != null }
        return bottleDialog()!!
    }

    /**
     * Null both when no bottle dialog is open and when more than one is.
     */
    private fun bottleDialog() = host.dialogFragments().filterIsInstance<BottleContentDialog>().singleOrNull()

    private fun BottleContentDialog.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun mainScreenSwitchesTabsAndAnswersNeedVipAndBackToLogin() {
        // Each tab click shows one root fragment and hides the previous one; each check pairs the
        // newly shown fragment with the one just hidden.
        val main = host.launchLoggedIn(newUser()) as MainActivity
        val bottles = tabCenter(main)
        assertTrue(bottles.isVisible)
        main.click(R.id.tab_near_tv)
        val near = main.supportFragmentManager.fragments.filterIsInstance<HpNearFragment>().single()
        assertTrue(near.isVisible && bottles.isHidden)
        main.click(R.id.tab_mine_tv)
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineTabFragment>().single()
        assertTrue(mine.isVisible && near.isHidden)
        main.click(R.id.tab_bottle_tv)
        assertTrue(bottles.isVisible && mine.isHidden)

        // The payload holds title and body split by '&'; the dialog title shows only the part
        // before it.
        LiveEventBus.get("need_vip", String::class.java).post("需要小酒馆VIP&开通VIP无限捞瓶")
        host.pump()
        val upsell = host.dialogFragments().filterIsInstance<CommonUseDialog>().single()
        assertEquals("需要小酒馆VIP", upsell.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        upsell.requireView().findViewById<View>(R.id.stvRightBtn).tap()
        // The value pump returns is cast to the activity expected on top; the cast fails the test
        // if another screen opened.
        val vip = host.pump() as VipPurchaseActivity
        assertEquals("need_vip", vip.intent.getStringExtra("vipSource"))
        vip.finish()
        host.pump()

        LiveEventBus.get("back_to_login", String::class.java).post("网络异常，请重新登陆")
        // back_to_login must reach the login screen and leave the stored user token empty.
        assertTrue(host.pumpUntil { host.top() is SplashToLoginActivity })
        assertEquals("", com.nortatra.xidi.utils.getSpValue("NotSaveSpKey", "user_current_token", ""))
    }

    @Test
    fun cabinetShowsBottlesAndLeftCountAndReloads() {
        val thrower = newUser("丢瓶人")
        val me = viewer()
        val first = AppHost.server.addBottle(thrower, "text", "今天的晚霞很好看", emptyList(), "", 0)
        val main = openMain(me)
        val rows = cells(main)
        // Cells with a negative b_id are not counted as bottles, so only the thrown bottle is
        // compared.
        assertEquals(listOf(first), rows.filter { it.b_id >= 0 }.map { it.bottle_id })
        val left = cabinet(main).requireView().findViewById<TextView>(R.id.left_bottle_tv)
        // A non-VIP viewer sees "10" remaining.
        assertEquals("10", left.text.toString())

        val second = AppHost.server.addBottle(thrower, "voice", "听听海浪", emptyList(), "", 0)
        // Posting update_user_meet reloads the cabinet, which then picks up the second bottle.
        LiveEventBus.get("update_user_meet", String::class.java).post("1")
        assertTrue(host.pumpUntil { cells(main).any { it.bottle_id == second } })

        AppHost.server.setVipKind(me, 1)
        // Once the server reports a VIP kind, the purchase event refreshes the count to "∞".
        LiveEventBus.get("purchase_vip_success", Int::class.java).post(1)
        assertTrue(host.pumpUntil { left.text.toString() == "∞" })
    }

    @Test
    fun openedBottleShowsContentIsReadAndNextLoadsAnother() {
        val thrower = newUser("丢瓶人")
        val me = viewer()
        val voice = AppHost.server.addBottle(thrower, "voice", "听听海浪", emptyList(), AppHost.server.root() + "voice.m4a", 7)
        val photo = AppHost.server.addBottle(thrower, "photo", "山顶的日出", listOf(AppHost.server.root() + "sun.jpg"), "", 0)
        val main = openMain(me)

        val dialog = tapCell(main, photo)
        // The dialog loads its bottle asynchronously, so the test waits until the tapped one is
        // current.
        assertTrue(host.pumpUntil { dialog.currentBottle?.bottle_id?.toLong() == photo })
        assertEquals("山顶的日出", dialog.text(R.id.bottle_content_tv))
        assertTrue(dialog.requireView().findViewById<ImagesRecyclerView>(R.id.bottle_photo_attachment_rv).isShown)
        assertTrue(host.pumpUntil { AppHost.server.hasRead(me, photo) })
        // Reading a bottle turns its cabinet cell into a b_id -1 cell.
        assertEquals(-1, cells(main).first { it.bottle_id == photo }.b_id)

        // With two bottles thrown, next moves from the photo to the voice bottle.
        dialog.requireView().findViewById<View>(R.id.next_btn).tap()
        assertTrue(host.pumpUntil { dialog.currentBottle?.bottle_id?.toLong() == voice })
        assertEquals("听听海浪", dialog.text(R.id.bottle_content_tv))
        assertTrue(dialog.requireView().findViewById<RecordPlayView>(R.id.bottle_voice_attachment_play_view).isShown)
        assertTrue(host.pumpUntil { AppHost.server.hasRead(me, voice) })

        dialog.requireView().findViewById<View>(R.id.close_btn).tap()
        host.pump()
        // Closing removes the dialog, so bottleDialog() returns null.
        assertTrue(bottleDialog() == null)
    }

    @Test
    fun vipBottleIsMaskedAndLeadsToVipScreen() {
        val thrower = newUser("VIP丢瓶人")
        AppHost.server.setVipKind(thrower, 1)
        val me = viewer()
        // A bottle thrown by a VIP user is shown to this non-VIP viewer under a mask.
        val locked = AppHost.server.addBottle(thrower, "text", "只给VIP看", emptyList(), "", 0)
        val main = openMain(me)
        val dialog = tapCell(main, locked)
        assertTrue(host.pumpUntil { dialog.currentBottle != null })
        assertTrue(dialog.requireView().findViewById<View>(R.id.vip_mask_iv).isShown)
        assertEquals("这是VIP用户丢出的瓶子，开通VIP即可查看", dialog.text(R.id.vip_mask_tv))
        // The masked dialog must not show the bottle's own text.
        assertFalse(dialog.text(R.id.bottle_content_tv).contains("只给VIP看"))
        dialog.requireView().findViewById<View>(R.id.purchase_btn).tap()
        val vip = host.pump() as VipPurchaseActivity
        assertEquals("vip_bottle", vip.intent.getStringExtra("vipSource"))
    }

    @Test
    fun emptyCabinetHasNoBottlesAndPickingOneLeadsToNearby() {
        val main = openMain(viewer())
        // The viewer has seen every bottle, so only b_id -1 cells remain.
        assertTrue(cells(main).all { it.b_id == -1 })

        // Picking from an empty sea opens no bottle dialog; it shows a toast and a prompt whose
        // right button switches to the nearby tab.
        tabCenter(main).requireView().findViewById<View>(R.id.chat_find_bottle_btn).tap()
        assertTrue(host.pumpUntil { bottleDialog() == null && host.dialogFragments().any { it is CommonUseDialog } })
        assertEquals("海里暂时没有新的瓶子了，晚点再来吧", latestToast())
        val prompt = host.dialogFragments().filterIsInstance<CommonUseDialog>().single()
        prompt.requireView().findViewById<View>(R.id.stvRightBtn).tap()
        host.pump()
        assertTrue(main.supportFragmentManager.fragments.filterIsInstance<HpNearFragment>().single().isVisible)
    }

    private fun throwScreen(main: MainActivity, typeName: String): PutBottleActivity {
        cabinet(main).requireView().findViewById<View>(R.id.put_bottle_layout).tap()
        val put = host.pump() as PutBottleActivity
        // Dialogs shown on opening the throw screen are dismissed so they cannot catch the taps
        // below.
        host.dialogFragments(put).filterIsInstance<CommonUseDialog>().forEach { it.dismiss() }
        val types = put.findViewById<RecyclerView>(R.id.rv)
        host.pumpUntil { (types.adapter?.itemCount ?: 0) > 0 }
        val position = (types.adapter as BottleTypeAdapter).data.indexOfFirst { it.bottle_type_name == typeName }
        // Scrolls first so the view holder for that position exists before it is looked up.
        types.scrollToPosition(position)
        host.pump()
        types.findViewHolderForAdapterPosition(position)!!.itemView.tap()
        host.pump()
        return put
    }

    @Test
    fun emptyBottleIsRefused() {
        val main = openMain(viewer())
        val put = throwScreen(main, "心情瓶")
        // Throwing with no content gives the toast and keeps the throw screen on top.
        put.click(R.id.put_bottle_btn)
        host.pump()
        assertEquals("请填写瓶子内容", latestToast())
        assertTrue(host.top() is PutBottleActivity)
    }

    /** A 卖照片 bottle with text and this picture from the gallery, on to its price dialog. */
    private fun photoBottleToPrice(main: MainActivity, photo: File): PutBottleActivity {
        val put = throwScreen(main, "卖照片")
        put.findViewById<EditText>(R.id.bottle_content_et).setText("海边拍的照片")
        // The first cell of the images list opens the gallery screen.
        put.findViewById<ImagesRecyclerView>(R.id.bottle_images_rv).findViewHolderForAdapterPosition(0)!!.itemView.tap()
        val gallery = host.pump()
        assertTrue(gallery !== put)
        // the gallery hands back the picked photo and closes
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            // Every path field points at the same file, so whichever one the app reads finds it.
            path = photo.path; compressPath = photo.path; androidQToPath = photo.path
        }))
        // Closing the gallery returns to the throw screen, where the next step opens the price
        // dialog.
        gallery.finish()
        host.pump()
        put.click(R.id.put_bottle_next_step_tv)
        host.pump()
        return put
    }

    @Test
    fun priceDialogComesBackWhenTheScreenIsRecreated() {
        // A small file is written so the picked photo exists on disk.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "sea.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32)) }
        photoBottleToPrice(openMain(newUser("丢瓶人")), photo)
        val prices = host.dialogFragments().filterIsInstance<PricePickerDialog>().single()
            .requireView().findViewById<GridView>(R.id.price_picker_grid_select_view).adapter.count
        // After recreation a PricePickerDialog must be restored with the same number of price
        // options.
        val again = host.recreate()
        val price = host.dialogFragments(again).filterIsInstance<PricePickerDialog>().single()
        assertEquals(prices, price.requireView().findViewById<GridView>(R.id.price_picker_grid_select_view).adapter.count)
    }

    @Test
    fun failedPhotoUploadIsToldAndTheScreenStaysUsable() {
        // This photo file is never written, so its upload fails.
        val put = photoBottleToPrice(openMain(newUser("丢瓶人")), File(RuntimeEnvironment.getApplication().cacheDir, "gone.jpg"))
        val price = host.dialogFragments(put).filterIsInstance<PricePickerDialog>().single()
        price.requireView().findViewById<EditText>(R.id.price_picker_wx_et).setText("sea_wx")
        price.requireView().findViewById<View>(R.id.price_picker_put_bottle_tv).tap()
        assertTrue(host.pumpUntil { latestToast() == "上传失败, 请重试" })
        // A failed upload must leave no widget AlertDialog open and must not leave the throw
        // screen.
        assertTrue(host.dialogs().none { it is com.nortatra.xidi.widget.AlertDialog })
        assertTrue(host.top() is PutBottleActivity)
    }

    @Test
    fun thrownBottlesWithPhotosPriceAndVoiceAreFoundByAnotherUser() {
        // The finder is created, and marked as having seen every bottle, before anything is
        // thrown, so both bottles below are new to them.
        val finder = viewer()
        val thrower = newUser("丢瓶人")
        val main = openMain(thrower)
        val cache = RuntimeEnvironment.getApplication().cacheDir

        // 卖照片: text, a photo from the gallery, a price and a WeChat id
        var put = photoBottleToPrice(main, File(cache, "sea.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) })
        val price = host.dialogFragments(put).filterIsInstance<PricePickerDialog>().single()
        val grid = price.requireView().findViewById<GridView>(R.id.price_picker_grid_select_view)
        // Picks the second price option in the grid.
        grid.getChildAt(1).tap()
        price.requireView().findViewById<EditText>(R.id.price_picker_wx_et).setText("sea_wx")
        price.requireView().findViewById<View>(R.id.price_picker_put_bottle_tv).tap()
        // A longer wait covers the upload and throw before MainActivity returns to the top.
        assertTrue(host.pumpUntil(10000) { host.top() is MainActivity })
        assertEquals("瓶子放置成功", latestToast())

        // 语音瓶: text and a voice note recorded in RecordAudioDialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        put = throwScreen(main, "语音瓶")
        put.findViewById<EditText>(R.id.bottle_content_et).setText("给你唱首歌")
        put.click(R.id.add_record_btn)
        host.pump()
        val record = host.dialogFragments(put).filterIsInstance<RecordAudioDialog>().single()
        record.requireView().findViewById<View>(R.id.record_btn_bg).tap()
        host.pump()
        // Advances the main looper six seconds while recording.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        // Gives the recorder's output file content so the voice note has something to upload.
        File(AudioPlayer.getInstance().path).writeBytes(byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112))
        record.requireView().findViewById<View>(R.id.record_btn_bg).tap()
        host.pump()
        record.requireView().findViewById<View>(R.id.confirm_btn).tap()
        host.pump()
        assertTrue(put.findViewById<RecordPlayView>(R.id.record_play_view).isShown)
        put.click(R.id.put_bottle_btn)
        assertTrue(host.pumpUntil(10000) { host.top() is MainActivity })
        // Ends the thrower's session so the finder can launch fresh.
        host.close()

        // another user finds both in the cabinet
        val found = openMain(finder)
        // Exactly the two bottles thrown above must be real cells.
        val ids = cells(found).filter { it.b_id >= 0 }.map { it.bottle_id!! }
        assertEquals(2, ids.size)
        val dialog = tapCell(found, ids.first())
        assertTrue(host.pumpUntil { dialog.currentBottle != null })
        val bottle = dialog.currentBottle!!
        val shown = listOf(bottle.content) + bottle.images + listOf(bottle.voice)
        // The first cell may be either bottle, so either text is accepted.
        assertTrue(shown.toString(), bottle.content == "海边拍的照片" || bottle.content == "给你唱首歌")
        (bottle.images + listOfNotNull(bottle.voice.takeIf { it.isNotEmpty() })).forEach {
            assertTrue(it, AppHost.server.ossObject(it) != null)
        }
    }
}
