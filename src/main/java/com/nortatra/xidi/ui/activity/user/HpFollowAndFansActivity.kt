/*
 * Shows a paged list of users for one of three relations (fans, followed users, friends) and lets
 * the viewer follow, unfollow or open a chat from each row. The list type comes from the "type"
 * intent extra, and each pull-to-refresh or load-more request sends it with the page number to
 * getUserList. The mUserList observer then replaces or appends rows depending on isRefresh. A
 * follow-button tap stores the row index in changePosition; the follow or unfollow observer uses
 * that index to update the row's relation and redraw it, then resets it to -1.
 */
package com.nortatra.xidi.ui.activity.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.base.adapter.TxLinearLayoutManager
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.commonEmptyView
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.viewmodel.HpFollowAndFansViewModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HpFollowAndFansActivity: BaseVMActivity<HpFollowAndFansViewModel>() {

    companion object {

        /**
         * These values are passed as the "type" extra and forwarded to getUserList.
         */
        val TYPE_FANS = 1
        val TYPE_FOLLOW = 2
        val TYPE_FRIEND = 3

        /**
         * A null activity starts nothing.
         */
        fun launcher(curActivity: Activity?, type: Int) {
            curActivity?.apply {
                startActivity(Intent(this, HpFollowAndFansActivity::class.java).putExtra("type", type))
            }
        }
    }

    /**
     * Replaced from the intent in showTitle; until then title() uses this default.
     */
    private var mType = TYPE_FOLLOW

    private var mPage: Int = 1

    private val adapter by lazy { UserAdapter() }

    private var isRefresh = true

    /**
     * Any type other than TYPE_FANS or TYPE_FRIEND, including unknown values, gets the "following"
     * title.
     */
    override fun title(): String {
        return if (mType == TYPE_FANS) {
            "关注我的人"
        } else if (mType == TYPE_FRIEND) {
            "我的好友"
        } else {
            "我关注的人"
        }
    }

    override fun layoutId(): Int = R.layout.only_refresh_and_rv_layout

    override fun showTitle(): Boolean {
        // Reading the extra here is the only place mType is set from the launcher, so title() and
        // initData give the right type only after this has run.
        mType = intent.getIntExtra("type", TYPE_FOLLOW)
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        title()

        findViewById<RecyclerView>(R.id.rvRecycle).apply {
            layoutManager = TxLinearLayoutManager(this@HpFollowAndFansActivity, RecyclerView.VERTICAL, false)
            adapter = this@HpFollowAndFansActivity.adapter
            setHasFixedSize(true)
        }

        findViewById<SmartRefreshLayout>(R.id.smartLayout)
            .setOnRefreshListener {
                // Refresh resets to page 1 and sets isRefresh so the observer replaces the list
                // instead of appending.
                isRefresh = true
                mPage = 1
                initData()
            }
            .setOnLoadMoreListener {
                isRefresh = false
                // The page is advanced before the request; the error branch of the list observer
                // rolls it back if the load fails.
                mPage += 1
                initData()
            }

        adapter.setEmptyView(commonEmptyView(this, findViewById(R.id.rvRecycle), "暂无数据"))
    }

    override fun initData() {
        // page_size 20 must match the size checks in the mUserList observer, which treat any
        // shorter page as the last one.
        mViewModel.getUserList(mType, basePostBody().apply {
            put("page_size", 20)
            put("page", mPage)
            // The signature is computed from the body after page_size and page are added, so any
            // field added later would not be covered by it.
            put("sign", networkSignature(this))
        })
    }

    override fun onViewClick() {
        adapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.ivHeader -> {
                    TxUserHomeActivity.luncher(this, adapter.getItem(position).id.toString())
                }
                R.id.tvFollow -> {
                    // Rows with relation -1 have their button hidden by the adapter, so a tap on
                    // them is ignored.
                    if (-1 == adapter.getItem(position).relation) {
                        return@setOnItemChildClickListener
                    }

                    // Only one pending follow or unfollow is tracked; a second tap before the
                    // first result arrives overwrites this index.
                    changePosition = position
                    // relation: 1 following, 2 follower, 3 mutual, -1 hides the button
                    when(adapter.getItem(position).relation) {
                        1 -> {
                            mViewModel.userFollowCancel(basePostBody().apply {
                                put("user_id", adapter.getItem(position).id)
                                put("sign", networkSignature(this))
                            })
                        }
                        3 -> {
                            PonyIMManger.getInstance().startChat(adapter.getItem(position).im_user_id, false)
                        }
                        else -> {
                            mViewModel.userFollow(basePostBody().apply {
                                put("user_id", adapter.getItem(position).id)
                                put("sign", networkSignature(this))
                            })
                        }
                    }
                }
            }
        }
    }

    override fun registerVMObserve() {

        mViewModel.mUserList.observe(this) {
            it.parseResult({
                if (null != it) {
                    if (isRefresh) {
                        adapter.setList(it.data)
                        // A page shorter than page_size ends paging: with 45 users, pages return
                        // 20, 20 and 5, and the page of 5 finishes with no more data.
                        if (it.data!!.size < 20) {
                            findViewById<SmartRefreshLayout>(R.id.smartLayout).finishRefreshWithNoMoreData()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.smartLayout).finishRefresh(true)
                        }
                    }

                    if (!isRefresh) {
                        adapter.addData(it.data!!)
                        if (it.data!!.size < 20) {
                            findViewById<SmartRefreshLayout>(R.id.smartLayout).finishLoadMoreWithNoMoreData()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.smartLayout).finishLoadMore(true)
                        }
                    }
                }
            }, { errorMsg, code ->
                toast(errorMsg)

                // A failed refresh keeps the rows already shown and only stops the refresh
                // animation.
                if (isRefresh) {
                    findViewById<SmartRefreshLayout>(R.id.smartLayout).finishRefresh(false)
                }

                if (!isRefresh) {
                    // The failed page is asked for again on the next pull.
                    mPage -= 1
                    findViewById<SmartRefreshLayout>(R.id.smartLayout).finishLoadMore(false)
                }
            })
        }

        mViewModel.mUserFollow.observe(this) {
            if (it.isSuccess) {
                toast("关注成功")
                // The list may have been reloaded and become shorter while the request was
                // running, so an index past its end is dropped.
                if (changePosition >= adapter.getDefItemCount()) {
                    return@observe
                }
                // Following a follower (2) makes the relation mutual (3); any other relation
                // becomes following (1). For example, a "回关" row turns into a "聊天" row.
                adapter.getItem(changePosition).relation =
                    if (adapter.getItem(changePosition).relation == 2) {
                        3
                    } else {
                        1
                    }

                adapter.notifyItemChanged(changePosition)
            } else {
                toast(it.message)
            }
            changePosition = -1
        }

        mViewModel.mUserFollowCancel.observe(this) {
            if (it.isSuccess) {
                toast("已取消关注")
                if (changePosition >= adapter.getDefItemCount()) {
                    return@observe
                }
                // Unfollowing a mutual friend (3) leaves them as a follower (2); otherwise the
                // relation drops to 0, which the adapter shows as the follow button.
                adapter.getItem(changePosition).relation =
                    if (adapter.getItem(changePosition).relation == 3)
                        2 else 0

                adapter.notifyItemChanged(changePosition)
            } else {
                toast(it.message)
            }
            changePosition = -1
        }

    }

    /**
     * Holds the adapter index of the row awaiting a follow or unfollow result, or -1 when none is
     * pending.
     */
    private var changePosition = -1

    class UserAdapter : BaseQuickAdapter<OtherUserInfoEntity, BaseViewHolder>(R.layout.hp_item_follow_and_fans_list) {
        init {
            // Registers these views so taps on them reach the activity's item-child click listener
            // in onViewClick.
            addChildClickViewIds(R.id.tvFollow, R.id.ivHeader)
        }

        /**
         * Overridden only to make the item count public, so the activity's observers can check
         * changePosition against it.
         */
        public override fun getDefItemCount(): Int {
            return super.getDefItemCount()
        }

        override fun convert(holder: BaseViewHolder, item: OtherUserInfoEntity) {
            // A null avatar shows the default image instead of starting a Glide load.
            if (null != item.avatar) {
                val load = Glide.with(holder.getView<QMUIRadiusImageView>(R.id.ivHeader))
                    .load(item.avatar)
                    .into(holder.getView<QMUIRadiusImageView>(R.id.ivHeader))
                if (null == load) {
                    holder.getView<QMUIRadiusImageView>(R.id.ivHeader).setImageResource(R.drawable.default_avatar)
                }
            } else {
                holder.getView<QMUIRadiusImageView>(R.id.ivHeader).setImageResource(R.drawable.default_avatar)
            }

            holder.setText(R.id.tvUserName, item.nickname)
            holder.setText(R.id.tvUserIntro, item.intro)
            // Rows are recycled, so the button is made visible again before the relation check;
            // otherwise a row that once showed relation -1 would keep it hidden.
            holder.setGone(R.id.tvFollow, false)

            // Relation picks the button label and colors: 1 shows following, 2 a follow-back
            // button, 3 a chat button; 0 and any other value except -1 show the plain follow
            // button.
            when(item.relation) {
                -1 -> {
                    holder.setGone(R.id.tvFollow, true)
                }

                1 -> {
                    holder.setText(R.id.tvFollow, "已关注")
                    holder.setTextColor(R.id.tvFollow, ContextCompat.getColor(context, R.color.confirm_text_color))
                    holder.getView<SuperTextView>(R.id.tvFollow)
                        .setSolid(ContextCompat.getColor(context, R.color.confirm_text_color_t90))
                }

                2 -> {
                    holder.setText(R.id.tvFollow, "回关")
                    holder.setTextColor(R.id.tvFollow, ContextCompat.getColor(context, R.color.black))
                    holder.getView<SuperTextView>(R.id.tvFollow)
                        .setSolid(ContextCompat.getColor(context, R.color.confirm_text_color))
                }

                3 -> {
                    holder.setText(R.id.tvFollow, "聊天")
                    holder.setTextColor(R.id.tvFollow, ContextCompat.getColor(context, R.color.confirm_text_color))
                    holder.getView<SuperTextView>(R.id.tvFollow)
                        .setSolid(ContextCompat.getColor(context, R.color.confirm_text_color_t90))
                }

                else -> {
                    holder.setText(R.id.tvFollow, "+关注")
                    holder.setTextColor(R.id.tvFollow, ContextCompat.getColor(context, R.color.black))
                    holder.getView<SuperTextView>(R.id.tvFollow)
                        .setSolid(ContextCompat.getColor(context, R.color.confirm_text_color))
                }
            }
        }

    }

}
