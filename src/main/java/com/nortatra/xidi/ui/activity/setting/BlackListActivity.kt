/*
 * Shows the user's blacklist as a paged list with pull-to-refresh, load-more and a per-row remove
 * button. Each request asks for pages of 20 and, after the first page, passes the start_date
 * cursor that the previous response returned. The isRefresh flag set by the two swipe listeners
 * tells the shared mBlackList observer whether to replace the list or append to it. A remove click
 * records its row in changePosition and posts type 2 to setBlackList. The mSetBlackList observer
 * then deletes that row, or reloads from the first page if no row was recorded.
 */
package com.nortatra.xidi.ui.activity.setting

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.commonEmptyView
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.viewmodel.SettingViewModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import kotlinx.android.synthetic.main.only_refresh_and_rv_layout.*

/**
 * 描述：黑名单
 */
class BlackListActivity : BaseVMActivity<SettingViewModel>() {
    private val adapter: BlackAdapter by lazy { BlackAdapter() }
    // Paging cursor taken from next_start_date; null means the next request fetches the first
    // page.
    private var startDate: String? = null
    // Read by the mBlackList observer when each response or error arrives, so it must be set
    // before the request is sent.
    private var isRefresh = true
    // Row waiting for a remove result; -1 means no row is pending.
    private var changePosition = -1
    override fun layoutId(): Int {
        return R.layout.only_refresh_and_rv_layout
    }

    override fun title(): String {
        return "黑名单"
    }

    override fun initView(savedInstanceState: Bundle?) {
        rvRecycle.run {
            layoutManager = LinearLayoutManager(this@BlackListActivity)
            adapter = this@BlackListActivity.adapter
        }
        smartLayout.setOnRefreshListener {
            isRefresh = true
            // Clears the cursor so a refresh starts from the first page rather than continuing
            // after the last loaded one.
            startDate = null
            getBlackList(startDate)
        }
        smartLayout.setOnLoadMoreListener {
            isRefresh = false
            getBlackList(startDate)
        }
        adapter.setEmptyView(commonEmptyView(this, rvRecycle,"暂无黑名单"))
    }

    override fun initData() {
        getBlackList()
    }

    override fun onViewClick() {
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.remove_black_list_btn -> {
                    // Saved before the request so the mSetBlackList observer knows which row to
                    // drop once the server confirms.
                    changePosition = position
                    val map = basePostBody()
                    map["black_user_id"] = adapter.data[position].id
                    map["type"] = 2
                    map["sign"] = networkSignature(map)
                    mViewModel.setBlackList(map)
                }
            }
        }
    }

    override fun registerVMObserve() {
        mViewModel.apply {
            mBlackList.observe(this@BlackListActivity, Observer { result ->
                parseResult(result, {
                    if (null != it) {
                        if (isRefresh) {
                            adapter.setList(it.black_users)
                            // A short page means the end of the list: with page_size 20, a reply
                            // of 13 users stops further load-more, while exactly 20 leaves it
                            // enabled.
                            if (it.black_users.size < 20) {
                                smartLayout.finishRefreshWithNoMoreData()
                            } else {
                                smartLayout.finishRefresh(true)
                            }
                        }
                        if (!isRefresh) {
                            adapter.addData(it.black_users)
                            if (it.black_users.size < 20) {
                                smartLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                smartLayout.finishLoadMore(true)
                            }
                        }
                        // Saved after both branches so the next load-more continues from where
                        // this page ended.
                        startDate = it.next_start_date

                    }
                }, { msg, _ ->
                    toast(msg)
                    // Ends whichever gesture is in progress with a failed state so the refresh or
                    // load-more indicator stops.
                    if (isRefresh) {
                        smartLayout.finishRefresh(false)
                    }
                    if (!isRefresh) {
                        smartLayout.finishLoadMore(false)
                    }
                })
            })
            mSetBlackList.observe(this@BlackListActivity, Observer { result ->
                parseResult(result, {
                    // With no recorded row, the whole list is reloaded from the first page instead
                    // of removing a single item.
                    if (changePosition == -1) {
                        startDate = null
                        getBlackList(startDate)
                    } else {
                        adapter.removeAt(changePosition)
                    }
                    // Reset after every success so a later result is not applied to a stale row.
                    changePosition = -1

                }, { msg, _ ->
                    toast(msg)
                })
            })
        }
    }

    // Called with no argument from initData and with the stored cursor from the listeners.
    private fun getBlackList(startDate: String? = null) {
        val map = basePostBody()
        map["page_size"] = 20
        // The start_date key is left out entirely when there is no cursor.
        if (null != startDate) {
            map["start_date"] = startDate
        }
        // Set last so the signature is computed over page_size and start_date.
        map["sign"] = networkSignature(map)
        mViewModel.getBlackList(map)
    }

    class BlackAdapter : BaseQuickAdapter<OtherUserInfoEntity, BaseViewHolder>(R.layout.item_black_list) {

        init {
            addChildClickViewIds(R.id.remove_black_list_btn)
        }

        override fun convert(holder: BaseViewHolder, item: OtherUserInfoEntity) {
            // A null avatar shows the default drawable rather than starting a Glide load.
            if (null != item.avatar) {
                Glide.with(holder.getView<QMUIRadiusImageView>(R.id.ivHeader)).load(item.avatar)
                    .into(holder.getView<QMUIRadiusImageView>(R.id.ivHeader))
                    ?: holder.getView<QMUIRadiusImageView>(R.id.ivHeader)
                        .setImageResource(R.drawable.default_avatar)
            } else {
                holder.getView<QMUIRadiusImageView>(R.id.ivHeader)
                    .setImageResource(R.drawable.default_avatar)
            }

            holder.setText(R.id.tvUserName, item.nickname)

        }

    }
}
