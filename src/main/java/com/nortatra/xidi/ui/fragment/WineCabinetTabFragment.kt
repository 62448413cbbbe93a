/*
 * Shows the user's wine cabinet as a grid of bottle slots. The data is requested through
 * CabinetViewModel.getWineCabinet and drawn when mWineCabinet emits a result. initData hides the
 * put-bottle button and the success branch shows it again, so the button appears only after the
 * cabinet has loaded. Reloads come from the refresh button, a result returned by the put-bottle
 * screen, several LiveEventBus events, and a return to the tab after at least five minutes away.
 * Tapping an occupied slot opens a bottle dialog, and that dialog's delete callback clears the
 * slot locally without reloading.
 */
package com.nortatra.xidi.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.dp2px
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.ui.activity.bottle.PutBottleActivity
import com.nortatra.xidi.ui.dialog.BottleContentDialog
import com.nortatra.xidi.viewmodel.CabinetViewModel
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.nortatra.xidi.widget.WineCabinetLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.qcloud.tuicore.component.UnreadCountTextView
import com.wuyr.activitymessenger.startActivityForResult
import java.lang.reflect.Field

class WineCabinetTabFragment : BaseVMFragment<CabinetViewModel>() {

    /**
     * This is the reference time for the five-minute revisit check. It is reset on every hide and
     * after each reload that onVisible starts.
     */
    private var lastVisibleTime = System.currentTimeMillis()
    override fun initView(savedInstanceState: Bundle?) {
        // Cap the fling velocity of the cabinet list
        requireView().findViewById<RecyclerView>(R.id.rvRecycle).let {
            try {
                // Reflection writes RecyclerView's private mMaxFlingVelocity field, in pixels per
                // second. If the field can't be found or set, the exception is printed and the
                // default limit stays.
                val field: Field = it.javaClass.getDeclaredField("mMaxFlingVelocity")
                field.isAccessible = true
                field[requireView().findViewById<RecyclerView>(R.id.rvRecycle)] = 6000
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun layoutId() = R.layout.fragment_wine_cabinet_tab

    override fun initData() {
        // The result does not come back here. It arrives later through the mWineCabinet observer
        // set up in registerVMObserve.
        mViewModel.getWineCabinet()
        // The button stays hidden until a successful load makes it visible again, so it can't be
        // used while the cabinet is being fetched again.
        requireView().findViewById<FrameLayout>(R.id.put_bottle_layout).gone()
    }

    override fun onVisible() {
        super.onVisible()
        // The tab reloads only after 300,000 ms (five minutes) since it was last hidden. For
        // example, a tab hidden for two minutes and shown again sends no request.
        if (System.currentTimeMillis() - lastVisibleTime >= 5 * 60 * 1000) {
            initData()
            lastVisibleTime = System.currentTimeMillis()
        }

    }

    override fun onInvisible() {
        super.onInvisible()
        // Records when the tab was hidden, so onVisible can measure the time away.
        lastVisibleTime = System.currentTimeMillis()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewClick() {
        // This observer is tied to the fragment's lifecycle. Any "update_user_meet" post reloads
        // the cabinet, and its payload is ignored.
        LiveEventBus.get("update_user_meet", String::class.java).observe(this, Observer {
            mViewModel.getWineCabinet()
        })

        requireView().findViewById<ImageView>(R.id.chat_find_bottle_btn).clickNoRepeat {
            BottleContentDialog.newInstance(1).show(parentFragmentManager, "")
        }
        requireView().findViewById<ImageView>(R.id.refresh_btn).clickNoRepeat {
            initData()
        }
        requireView().findViewById<FrameLayout>(R.id.put_bottle_layout).clickNoRepeat {
            startActivityForResult<PutBottleActivity> {
                // The cabinet reloads only when PutBottleActivity returns a non-null result.
                if (it != null) {
                    initData()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun registerVMObserve() {

        activity?.let {
            // The activity is the lifecycle owner here, while the event-bus observers use the
            // fragment.
            mViewModel.mWineCabinet.observe(it, {
                it.parseResult(onSuccess = {
                    if (it.isNull()) {
                        toast("数据异常")
                    } else {
                        if (!it.toast_msg.isNullOrBlank()) {
                            toast(it.toast_msg)
                        }
                        // Shows again the button that initData hid.
                        requireView().findViewById<FrameLayout>(R.id.put_bottle_layout).visible()
                        requireView().findViewById<UnreadCountTextView>(R.id.left_bottle_tv)
                            .setText("${it.left_bottle_num}")
                        // A negative count replaces the number just set with "∞". For example, -1
                        // shows ∞ and 0 shows 0.
                        if (it.left_bottle_num < 0) {
                            requireView().findViewById<UnreadCountTextView>(R.id.left_bottle_tv)
                                .setText("∞")
                        }
                        requireView().findViewById<RecyclerView>(R.id.rvRecycle).let { recycler ->
                            recycler.layoutManager =
                                WineCabinetLayoutManager(it.cabinet_list_num)
                            // Each load builds a new adapter bound to this entity, so images and
                            // row labels always match the latest response.
                            val columnAdapter = WineCabinetColumnAdapter(wineCabinet = it).apply {
                                setList(it.cabinet_row_ids)
                                setOnItemClickListener { _, _, position ->
                                    if (data[position].b_id >= 0) {
                                        // Uses the same row math as the adapter. For example,
                                        // position 12 with 5 per row is row 2, and that row's
                                        // bottle_type goes to the dialog.
                                        val row = position / it.cabinet_list_num
                                        val b_id = data[position].b_id
                                        val b_type = it.row_bottle_types[row].bottle_type
                                        BottleContentDialog.newInstance(
                                            0,
                                            b_id,
                                            b_type,
                                            data[position].bottle_id!!
                                        ).setCustomCallback(object :
                                            NoLeakDialogFragment.CustomCallback {
                                            override fun callback(type: Int, `object`: Any?) {
                                                if (type == BottleContentDialog.DELETE_ITEM_IN_WINE_CABINET) {
                                                    // Marks the slot empty in place and rebinds only
                                                    // that cell, which the adapter's -1 branch then
                                                    // draws as transparent. No server reload happens.
                                                    data[position].b_id = -1
                                                    notifyItemChanged(position)
                                                }
                                            }
                                        }).show(parentFragmentManager, "")
                                    }
                                }
                            }
                            recycler.adapter = columnAdapter
                            // Rounds up, so a partial last row gets its height too. For example,
                            // 14 items at 5 per row gives 3 rows, which is 294dp. An empty list
                            // keeps the current layout params.
                            if (it.cabinet_row_ids.size != 0) {
                                // Height covers one 98dp row per row of bottles
                                val rows =
                                    (it.cabinet_row_ids.size + it.cabinet_list_num - 1) / it.cabinet_list_num
                                recycler.layoutParams =
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        recycler.dp2px(98) * (rows)
                                    )
                            }
                        }
                    }
                }, onError = { msg, code ->
                    toast(msg)
                })
            })
        }
        // Each of these three bus events triggers a full reload, and their payloads are ignored.
        LiveEventBus.get("refresh_wine_cabinet", Boolean::class.java).observe(this, Observer {
            initData()
        })
        LiveEventBus.get("purchase_vip_success", Int::class.java).observe(this, Observer {
            initData()
        })
        LiveEventBus.get("switch_account_success", Int::class.java).observe(this, Observer {
            initData()
        })
    }
}
