/*
 * Robolectric tests that drive the main screen's nearby tab with AppHost. Each test creates users
 * on AppHost.server, launches the app logged in, clicks the nearby tab and pumps the looper until
 * the list adapter holds rows. The helpers find the fragment's RecyclerView adapter and
 * SmartRefreshLayout by id, so they can only be used after openNearby has returned. Filter and
 * place-picker tests tap views inside the dialog fragments that the host lists, then pump until
 * the list reloads. Upsell paths end by reading the vipSource extra of the VipPurchaseActivity
 * that opens. Each test gets its own AppHost, which is closed after the test.
 */
package com.nortatra.xidi

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.ui.dialog.HpNearByFilterDialog
import com.nortatra.xidi.ui.dialog.ProvinceAndCitySelectorDialog
import com.nortatra.xidi.ui.fragment.HpNearFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NearbyTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own host, and
     * close() shuts it down after the test.
     */
    private val host = AppHost()

    @After
    fun close() = host.close()

    /** The nearby tab of the main screen, its first page loaded. */
    private fun openNearby(userId: Long): HpNearFragment {
        // launchLoggedIn saves consent and a token before it launches, so the first activity it
        // returns is cast to MainActivity. The cast throws if some other screen comes up first.
        val main = host.launchLoggedIn(userId) as MainActivity
        main.click(R.id.tab_near_tv)
        // single() throws if the tab holds no HpNearFragment or more than one, so this line also
        // checks that the tab click added exactly one.
        val near = main.supportFragmentManager.fragments.filterIsInstance<HpNearFragment>().single()
        // Waits for the first page but does not assert on it. A page that never loads shows up
        // later as a failed size check in the caller.
        host.pumpUntil { rows(near).isNotEmpty() }
        return near
    }

    /**
     * The cast ties these tests to the fragment's own NearAdapter. Its data list holds only the
     * user rows, while adapter positions also count header views (see headerLayoutCount below).
     */
    private fun adapter(near: HpNearFragment) =
        near.requireView().findViewById<RecyclerView>(R.id.rvRecycle).adapter as HpNearFragment.NearAdapter

    /**
     * The rows are read again on every call, so a refresh that replaces the adapter's list is seen
     * straight away.
     */
    private fun rows(near: HpNearFragment) = adapter(near).data

    /**
     * Load-more and refresh are started through this layout, and its state shows when a load has
     * settled.
     */
    private fun refresh(near: HpNearFragment) = near.requireView().findViewById<SmartRefreshLayout>(R.id.smartLayout)

    /** Users who signed up just now, so they lead the nationwide list. */
    private fun neighbours(count: Int, gender: String = "ZN", city: String = "北京市"): List<Long> =
        (1..count).map { AppHost.server.addUser(newPhone(), "邻居$it", gender, city, city, "1996-06-06") }

    @Test
    fun nearbyListPagesRefreshesAndOpensUserPage() {
        val me = newUser()
        // VIP kind 1 is enough to page past the first page. In
        // nonVipSeesFirstPageOnlyAndOpenVipFooter a user with no kind set is refused the same
        // load-more.
        AppHost.server.setVipKind(me, 1)
        // Twelve users fill one page of 10 and spill onto a second page. containsAll is used
        // instead of equality because other tests add users to the same static AppHost.server.
        val users = neighbours(12)
        val near = openNearby(me)
        assertEquals(10, rows(near).size)
        assertTrue(users.containsAll(rows(near).map { it.id }))

        // autoLoadMore fires the load-more listener the way a pull-up would. The second page is
        // appended, so the size grows past 10 and now holds all 12 new users.
        refresh(near).autoLoadMore()
        assertTrue(host.pumpUntil { rows(near).size > 10 })
        assertTrue(rows(near).map { it.id }.containsAll(users))

        // Lets the load-more settle back to RefreshState.None before the refresh starts, so the
        // refresh begins from an idle layout.
        host.pumpUntil { refresh(near).state == RefreshState.None }
        refresh(near).autoRefresh()
        // A refresh puts back the first page alone, so the appended rows are dropped and the size
        // returns to exactly 10.
        assertTrue(host.pumpUntil { rows(near).size == 10 })

        val list = near.requireView().findViewById<RecyclerView>(R.id.rvRecycle)
        // Adapter positions count the header views before the data rows. With one header, for
        // example, the first user row is at position 1, not 0.
        val first = adapter(near).headerLayoutCount
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out; the
        // !! makes the test fail at once in that case. The avatar ivHeader is the view that opens
        // the user page.
        list.findViewHolderForAdapterPosition(first)!!.itemView.findViewById<View>(R.id.ivHeader).tap()
        val home = host.pump() as TxUserHomeActivity
        // The user page gets the id as a String extra named userId, while the row id is numeric,
        // hence toString.
        assertEquals(rows(near)[0].id.toString(), home.intent.getStringExtra("userId"))
    }

    @Test
    fun nonVipSeesFirstPageOnlyAndOpenVipFooter() {
        // Eleven users make sure a second page exists, so a refused load-more is down to VIP state
        // and not to an empty page.
        neighbours(11)
        val near = openNearby(newUser())
        assertEquals(10, rows(near).size)
        refresh(near).autoLoadMore()
        // Gives the refused load-more a second to answer before the toast is read and the row
        // count is checked again.
        host.pump(1000)
        assertEquals("非会员可查看5条", latestToast())
        assertEquals(10, rows(near).size)
        // back to the tab once the profile has loaded: the footer follows the VIP state then
        val main = near.requireActivity() as MainActivity
        // Leaving the tab and coming back must not create a second fragment, because near is still
        // read after this.
        main.click(R.id.tab_bottle_tv)
        main.click(R.id.tab_near_tv)
        val list = near.requireView().findViewById<RecyclerView>(R.id.rvRecycle)
        // The open-VIP footer is the last adapter item. Scrolling to it makes the list bind it, so
        // mTvOpenVip is in the view tree to be found.
        list.scrollToPosition(adapter(near).itemCount - 1)
        host.pump()
        near.requireView().findViewById<View>(R.id.mTvOpenVip).tap()
        val vip = host.pump() as VipPurchaseActivity
        // The footer tags the purchase screen send_bottle, the same vipSource the filter upsell
        // uses.
        assertEquals("send_bottle", vip.intent.getStringExtra("vipSource"))
    }

    /**
     * Taps the filter icon and returns the one HpNearByFilterDialog. single() throws if it did not
     * open or if two are open.
     */
    private fun filterDialog(near: HpNearFragment): HpNearByFilterDialog {
        near.requireView().findViewById<View>(R.id.mIvFilter).tap()
        host.pump()
        return host.dialogFragments().filterIsInstance<HpNearByFilterDialog>().single()
    }

    /**
     * The dialog's controls live in its Dialog window. dialog is null until the fragment has been
     * shown, hence the !!.
     */
    private fun HpNearByFilterDialog.view(id: Int): View = dialog!!.findViewById(id)

    @Test
    fun filterReloadsListWithChosenGenderAndOnlineUsers() {
        val me = newUser()
        // VIP kind 10 here. filtersBeyondGenderAndAgeNeedYearVip shows a kind-1 user being refused
        // a filter other than gender.
        AppHost.server.setVipKind(me, 10)
        // Two TS users make sure the filtered list has to contain at least these ids.
        val ts = neighbours(2, gender = "TS")
        val near = openNearby(me)
        val filter = filterDialog(near)
        (filter.view(R.id.mRbPropertyTS) as RadioButton).isChecked = true
        (filter.view(R.id.mRbMaxOnline) as RadioButton).isChecked = true
        // Confirming applies both choices at once and makes the fragment reload its list.
        filter.view(R.id.mTvSure).tap()
        // all{} is also true on an empty list, so the containsAll check below is what proves the
        // reload really returned the TS users.
        assertTrue(host.pumpUntil { rows(near).all { it.gender_str == "TS" } })
        assertTrue(rows(near).map { it.id }.containsAll(ts))
    }

    @Test
    fun filtersBeyondGenderAndAgeNeedYearVip() {
        val me = newUser()
        AppHost.server.setVipKind(me, 1)
        val near = openNearby(me)
        val filter = filterDialog(near)
        val vipOnly = filter.view(R.id.mRbMaxVIP) as RadioButton
        // Checking the VIP-only option trips the dialog's guard straight away. The asserts below
        // show it toasts, moves the choice back to mRbMaxAll and opens the purchase screen.
        vipOnly.isChecked = true
        assertEquals("开通年vip后就可以无限筛选啦，还可以获得其他十九种会员特权哦", latestToast())
        assertTrue((filter.view(R.id.mRbMaxAll) as RadioButton).isChecked)
        // The purchase screen is started from the check change itself, so a single pump brings it
        // to the top.
        val vip = host.pump() as VipPurchaseActivity
        assertEquals("send_bottle", vip.intent.getStringExtra("vipSource"))
    }

    /** Chooses the province at [index] on the wheel by tapping its row, as a finger does. */
    private fun WheelView.tapRow(index: Int) {
        // itemHeight is a private field of WheelView, so it is read by reflection. Rows are spaced
        // by this height around the centred current item.
        val itemHeight = WheelView::class.java.getDeclaredField("itemHeight").apply { isAccessible = true }.getFloat(this)
        // y is measured from the wheel's centre, where currentItem sits. For example, with height
        // 300, itemHeight 40, currentItem 0 and index 2: y = 150 + (2 − 0) × 40 = 230.
        val y = height / 2f + (index - currentItem) * itemHeight
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag, so the
        // wheel moves to the row under the finger.
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width / 2f, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, width / 2f, y, 0))
        // The wheel settles with an animation. A second of pumping lets it finish before the next
        // tap measures from the new currentItem.
        host.pump(1000)
    }

    /** Opens the place picker, taps each (wheel, row) in turn and confirms. */
    private fun pickPlace(near: HpNearFragment, vararg taps: Pair<Int, Int>) {
        // Tapping the title opens the ProvinceAndCitySelectorDialog.
        near.requireView().findViewById<View>(R.id.title_nearby).tap()
        host.pump()
        val picker = host.dialogFragments().filterIsInstance<ProvinceAndCitySelectorDialog>().single()
        // Taps run in the given order and each one waits for its wheel to settle, so later taps
        // act on wheels that earlier taps have already changed.
        taps.forEach { (wheel, row) -> picker.requireView().findViewById<WheelView>(wheel).tapRow(row) }
        picker.requireView().findViewById<View>(R.id.tvSure).tap()
    }

    /**
     * Moves only the province wheel, then confirms with whatever city and district the other
     * wheels show at that point.
     */
    private fun switchCity(near: HpNearFragment, province: Int) = pickPlace(near, R.id.province_wheel to province)

    @Test
    fun yearVipSwitchesCity() {
        val me = newUser()
        AppHost.server.setVipKind(me, 10)
        // One user in 上海市 means the list for that city cannot come back empty.
        val shanghai = neighbours(1, city = "上海市")
        val near = openNearby(me)
        // Province row 2 shows 上海市 in this picker, as the title check below confirms.
        switchCity(near, 2)
        val title = near.requireView().findViewById<TextView>(R.id.title_nearby)
        assertEquals("上海市", title.text.toString())
        // Waits for the list to be both non-empty and all 上海市, because all{} alone would pass on
        // the empty list seen during the reload.
        assertTrue(host.pumpUntil { rows(near).isNotEmpty() && rows(near).all { it.city == "上海市" } })
        assertTrue(rows(near).map { it.id }.containsAll(shanghai))

        // 四川省's first city has nobody: the list empties and says so.
        switchCity(near, 6)
        assertTrue(host.pumpUntil { rows(near).isEmpty() })
        // With no users, the adapter's header view shows the empty_des_tv message.
        assertEquals(View.VISIBLE, adapter(near).headerLayout!!.findViewById<View>(R.id.empty_des_tv).visibility)
    }

    @Test
    fun placePickerGivesThePlaceItShowsAfterEarlierPicks() {
        val me = newUser()
        AppHost.server.setVipKind(me, 10)
        val near = openNearby(me)
        val title = near.requireView().findViewById<TextView>(R.id.title_nearby)
        // A later district of 北京市, then 上海市: its own first city and district count.
        pickPlace(near, R.id.province_wheel to 1, R.id.distinguish_wheel to 3, R.id.province_wheel to 2)
        assertEquals("上海市", title.text.toString())
        // A later district of 成都市, then 绵阳市, which has fewer districts.
        pickPlace(near, R.id.province_wheel to 6, R.id.distinguish_wheel to 2, R.id.city_wheel to 1)
        assertEquals("绵阳市", title.text.toString())
    }

    @Test
    fun cityRefusedWith1300OffersYearVip() {
        // newUser sets no VIP kind, so the city switch below is refused.
        val near = openNearby(newUser())
        switchCity(near, 2)
        // The refusal comes as a CommonUseDialog. The test waits for it before checking that
        // nothing else changed.
        assertTrue(host.pumpUntil { host.dialogFragments().any { it is CommonUseDialog } })
        assertEquals("全国", near.requireView().findViewById<TextView>(R.id.title_nearby).text.toString())
        // The title and the fragment's province and district fields all stay 全国 after the refusal.
        assertEquals(listOf("全国", "全国"), listOf(near.province, near.district))
        val upsell = host.dialogFragments().filterIsInstance<CommonUseDialog>().single()
        // The upsell dialog's title is checked as literal text.
        assertEquals("需要小酒馆年VIP", upsell.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        upsell.requireView().findViewById<View>(R.id.stvRightBtn).tap()
        val vip = host.pump() as VipPurchaseActivity
        // This upsell tags the purchase screen chat_limit, unlike the footer and filter paths,
        // which use send_bottle.
        assertEquals("chat_limit", vip.intent.getStringExtra("vipSource"))
    }

    /**
     * A depth-first search for the first ImageView that has a click listener and is shown. isShown
     * skips images that sit in the tree but are not visible.
     */
    private fun clickableImage(view: View): ImageView? = when {
        view is ImageView && view.hasOnClickListeners() && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { clickableImage(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun bannerShowsAppConfigBannersAndOpensWebPage() {
        val near = openNearby(newUser())
        val banner = near.requireView().findViewById<Banner<*, *>>(R.id.vip_product_banner_layout)
        // realCount is the banner's count of data items. The test waits until both configured
        // banners are there and one clickable image has been bound.
        assertTrue(host.pumpUntil { banner.realCount == 2 && clickableImage(banner) != null })
        clickableImage(banner)!!.tap()
        val web = host.pump() as CommonWebActivity
        // Either banner may be showing when the tap lands, so either title is accepted.
        assertTrue(web.intent.getStringExtra("title") in listOf("小酒馆VIP特权", "漂流瓶玩法"))
        // Banner pages are web pages under the server's h5/ path.
        assertTrue(web.intent.getStringExtra("url")!!.startsWith(AppHost.server.root() + "h5/"))
    }

    @Test
    fun locationIsSentWithTheList() {
        val me = newUser()
        val app = RuntimeEnvironment.getApplication()
        // Grants both location permissions so the app is allowed to read the last known fix set
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.23; longitude = 121.47; time = System.currentTimeMillis()
        }
        // The shadow LocationManager returns this fix from getLastKnownLocation for the GPS
        // provider.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        openNearby(me)
        // The server stores the location sent with the list request for each user, and it is read
        // back as [latitude, longitude].
        assertTrue(host.pumpUntil { AppHost.server.location(me) != null })
        // The values are compared within 0.001 as floats, so the doubles 31.23 and 121.47 still
        // match after being narrowed.
        assertArrayEquals(floatArrayOf(31.23f, 121.47f), AppHost.server.location(me), 0.001f)
    }
}
