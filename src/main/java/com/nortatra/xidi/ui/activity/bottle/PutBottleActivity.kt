/*
 * Shows bottle kinds in a grid under group headers and lets the user pick one, which opens its
 * edit screen in place of the grid. Loading starts in initData; the mPutBottleType observer
 * flattens the groups into header and bottle rows for the adapter. A tap on a bottle row goes
 * through changeBottleType, which adds or replaces a SendBottleFragment in bottle_edit_container
 * and then switches which views are visible. selectedBottleType is the shared state that decides
 * both add versus replace and what the down button does.
 */
package com.nortatra.xidi.ui.activity.bottle

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.wine.BottleType
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.versionName
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.ui.fragment.sendbottle.SendBottleFragment
import com.nortatra.xidi.utils.getSpValue
import com.nortatra.xidi.utils.putSpValue
import com.nortatra.xidi.viewmodel.CabinetViewModel
import com.noober.background.view.BLTextView
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.SelectTextHelper

class PutBottleActivity: BaseVMActivity<CabinetViewModel>() {

    val adapter: BottleTypeAdapter by lazy {
        BottleTypeAdapter()
    }

    /**
     * Null until the first pick; it is only ever set to a picked item, so it never returns to
     * null.
     */
    private var selectedBottleType: BottleType? = null

    override fun layoutId(): Int {
        return R.layout.activity_put_bottle
    }

    override fun showTitle(): Boolean {
        return false
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).let {
            val gridLayoutManager = GridLayoutManager(this, 3)
            // Row width comes from the title, not the view type: a non-blank title (a header)
            // spans all 3 columns, and a blank title (a bottle) takes 1. For example, a header
            // followed by 4 bottles fills one full row, then a row of 3 and a row of 1.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.data[position].title.isBlank()) 1 else gridLayoutManager.spanCount
                }
            }
            it.layoutManager = gridLayoutManager
            it.adapter = adapter
        }
        // The top padding equals the status bar height, so content starts below it; the bottom
        // padding is a fixed 100 pixels.
        findViewById<FrameLayout>(R.id.frame_layout_put_bottle).setPadding(
            0, SelectTextHelper.getStatusHeight(), 0, 100
        )
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .init()
    }

    override fun initData() {
        mViewModel.getBottleConfig()
    }

    override fun onViewClick() {
        // If no bottle was ever picked, or the edit screen is showing, the activity finishes; if
        // the grid is showing after a pick, the view goes back to the current bottle's edit
        // screen.
        setOnclickNoRepeat(findViewById<ImageView>(R.id.down_btn)) {
            if (it.id != R.id.down_btn) return@setOnclickNoRepeat

            if (selectedBottleType.isNull()) {
                MyActivityLifecycleManger.getInstance().finishCurrentActivity()
            } else {
                with(findViewById<FrameLayout>(R.id.bottle_edit_container)) {
                    if (this.visibility == View.VISIBLE) {
                        MyActivityLifecycleManger.getInstance().finishCurrentActivity()
                    } else {
                        showOrHideBottleTypeSelectUi(false)
                    }
                }
            }
        }

        // Only blank-title rows open an edit screen; taps on header rows do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            when(adapter.data[position].title.isBlank()) {
                true -> changeBottleType(adapter.data[position])
                false -> {}
            }
        }
    }

    override fun registerVMObserve() {
        mViewModel.mPutBottleType.observe(this) {
            it.parseResult(
                onSuccess = {
                    if (it != null) {
                        findViewById<TextView>(R.id.nav_sub_title_tv).text = it.nav_sub_title
                        // Each group adds one header entry, whose title is group_title_2 or ""
                        // when that is null or blank, followed by its bottles. For example, group
                        // A with 2 bottles and group B with 1 gives [A, a1, a2, B, b1].
                        mutableListOf<BottleType>().let { bottleTypeList ->
                            it.bottle_groups.forEach {
                                bottleTypeList.add(
                                    BottleType(
                                        title =
                                        it.group_title_2.run {
                                            if (this != null && this.isNotBlank()) this else ""
                                        }
                                    )
                                )

                                it.bottle_types.forEach { bottleType ->
                                    bottleType.group_type = it.group_type //给每个酒瓶添加上所属的分组类型
                                    bottleTypeList.add(bottleType)
                                }
                            }

                            // Each new result switches back to the grid, whatever screen was
                            // showing.
                            findViewById<RecyclerView>(R.id.rv).visible()
                            findViewById<FrameLayout>(R.id.bottle_edit_container).gone()
                            adapter.setList(bottleTypeList)
                        }
                        // The flag key includes versionName, so the notice can appear once per app
                        // version. The flag is saved before the notice is checked, so a version
                        // whose notice is blank still counts as shown.
                        if (!getSpValue(
                                "SaveSpKey", "send_bottle_tips_showed_" + versionName, false
                        )) {
                            putSpValue(
                                "SaveSpKey", "send_bottle_tips_showed_" + versionName, true)
                            if (!it.send_bottle_notice.isNullOrBlank()) {
                                //展示提示弹窗
                                CommonUseDialog.newInstance(
                                    content = it.send_bottle_notice,
                                    oneBtn = false).show(supportFragmentManager, "")
                            }
                        }
                    }
                },
                onError = { errorMsg, code ->
                    toast(errorMsg)
                }
            )
        }
    }

    /**
     * true shows the grid and the title bar; false shows the edit container and the bottle
     * subtitle.
     */
    fun showOrHideBottleTypeSelectUi(show: Boolean) =
        when(show) {
            true -> {
                findViewById<RecyclerView>(R.id.rv).visible()
                findViewById<FrameLayout>(R.id.bottle_edit_container).gone()
                findViewById<FrameLayout>(R.id.title_layout).visible()
                findViewById<BLTextView>(R.id.sub_title_tv).gone()
            }
            else -> {
                findViewById<RecyclerView>(R.id.rv).gone()
                findViewById<FrameLayout>(R.id.bottle_edit_container).visible()
                findViewById<FrameLayout>(R.id.title_layout).gone()
                findViewById<BLTextView>(R.id.sub_title_tv).visible()
            }
    }

    /**
     * 切换要入瓶的酒类型
     * @param bottleConfig 下一次选中的酒类型
     */
    private fun changeBottleType(bottleConfig: BottleType) {
        // The first pick adds a fragment. A pick that does not equal the current one replaces it.
        // Picking the current bottle again keeps its existing fragment and state.
        if (selectedBottleType == null) supportFragmentManager.beginTransaction()
            .add(R.id.bottle_edit_container, getBottleEditFragment(bottleConfig)).commit()
        else if (selectedBottleType != bottleConfig)
            supportFragmentManager.beginTransaction()
                .replace(R.id.bottle_edit_container, getBottleEditFragment(bottleConfig)).commitAllowingStateLoss()

        selectedBottleType = bottleConfig
        // This runs for every pick, including a repeat of the current one, so the edit screen
        // always appears.
        showBottleEditUI()
    }

    /**
     * Does nothing and returns null when no bottle is selected. Each view is changed only when it
     * is not already in the wanted state.
     */
    private fun showBottleEditUI() = selectedBottleType?.apply {
        if (findViewById<FrameLayout>(R.id.title_layout).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.title_layout).gone()
        }
        if (findViewById<BLTextView>(R.id.sub_title_tv).visibility != View.VISIBLE) {
            findViewById<BLTextView>(R.id.sub_title_tv).visible()
        }
        if (findViewById<RecyclerView>(R.id.rv).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv).gone()
        }
        if (findViewById<FrameLayout>(R.id.bottle_edit_container).visibility != View.VISIBLE) {
            findViewById<FrameLayout>(R.id.bottle_edit_container).visible()
        }

        // The subtitle adds "瓶" unless the name already contains it; for example, "X" becomes
        // "X瓶".
        findViewById<BLTextView>(R.id.sub_title_tv).text = when(bottle_type_name.contains("瓶")) {
            true -> bottle_type_name
            else -> "${bottle_type_name}瓶"
        }

    }

    /**
     * Creates the fragment through its no-argument constructor and passes the picked BottleType as
     * a Parcelable under the key "bottleConfig".
     */
    private fun getBottleEditFragment(bottleConfig: BottleType): SendBottleFragment =
        SendBottleFragment::class.java.newInstance().apply {
            arguments = Bundle().apply {
                putParcelable("bottleConfig", bottleConfig)
            }
        }
}
