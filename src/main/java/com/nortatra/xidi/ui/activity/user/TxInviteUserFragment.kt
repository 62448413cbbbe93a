/*
 * Shows the current user's invite page: on resume, if nothing is loaded yet, it builds a signed
 * request and asks InviteViewModel for invite data. The observer passes each successful result to
 * setMessage, which fills the invite code, banner, reward-tier strip, invited-user list and tip
 * line. The entity is cached in mBean, and that cache gates most click handlers and stops later
 * resumes from fetching again. Clicks can copy the code, open a guide page, bind an inviter's code
 * through an input dialog, or open a share dialog that copies a download link; list rows open a
 * profile or a chat.
 */
package com.nortatra.xidi.ui.activity.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMFragment
import com.nortatra.xidi.base.adapter.TxLinearLayoutManager
import com.nortatra.xidi.entity.InviteDateEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.clipboardCopyText
import com.nortatra.xidi.extend.clipboardCopyTextInvite
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.ui.dialog.HpInivteInputDialog
import com.nortatra.xidi.ui.dialog.HpInivteShareDialog
import com.nortatra.xidi.utils.JavaHelper
import com.nortatra.xidi.viewmodel.InviteViewModel
import com.nortatra.xidi.widget.TxMeaRecyclerView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.wuyr.activitymessenger.putExtras
import com.youth.banner.Banner

class TxInviteUserFragment : BaseVMFragment<InviteViewModel>() {

    private val mNumAdapter: NumAdapter by lazy {
        NumAdapter()
    }

    private val mUserAdapter: UserAdapter by lazy {
        UserAdapter()
    }

    /**
     * Number of users invited, taken from the last loaded entity. NumAdapter compares each tier
     * threshold with it. It is set to 0 when the list is null or empty.
     */
    private var mInviteNum = 0L

    /**
     * Last invite entity received, or null until the first successful load. It is never cleared,
     * so onResume fetches only once per fragment instance, and the click handlers return early
     * while it is null.
     */
    private var mBean: InviteDateEntity? = null

    override fun layoutId(): Int = R.layout.hp_activity_invite_user_fragment

    override fun initView(savedInstanceState: Bundle?) {
        // Ties the banner to this fragment's lifecycle so it can react to pause and resume.
        requireView().findViewById<Banner<*, *>>(R.id.mBanner).addBannerLifecycleObserver(this)

        requireView().findViewById<RecyclerView>(R.id.mNumRecycler).let {
            // Reward tiers sit side by side in one horizontal row.
            it.layoutManager = TxLinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
            it.setHasFixedSize(true)
            it.adapter = mNumAdapter
        }

        requireView().findViewById<TxMeaRecyclerView>(R.id.mUserRecycler).let {
            // The user list does not scroll on its own; it scrolls with the page.
            it.layoutManager =
                object : TxLinearLayoutManager(it.context, RecyclerView.VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            it.setHasFixedSize(true)
            it.adapter = mUserAdapter
        }

        // Configures touch handling for the tip view, whose text setMessage builds as a styled
        // span string.
        requireView().findViewById<QMUISpanTouchFixTextView>(R.id.mTvTip).setMovementMethodDefault()
        requireView().findViewById<QMUISpanTouchFixTextView>(R.id.mTvTip).setNeedForceEventToParent(false)
    }

    override fun onResume() {
        super.onResume()
        // Fetches only while no entity is held. After a failed load mBean stays null, so the next
        // resume retries. The signature is computed from the body before "sign" is added, so any
        // other field must be put into the map before this call.
        if (isNull(mBean)) {
            val map = basePostBody()
            map["sign"] = networkSignature(map)
            mViewModel.getInviteData(map)
        }
    }

    override fun onViewClick() {
        requireView().findViewById<TextView>(R.id.mTvCopy).clickNoRepeat {
            // Copies nothing until data has loaded.
            if (!isNull(mBean))
                clipboardCopyText(requireActivity(), mBean?.invite_code)
        }

        requireView().findViewById<TextView>(R.id.mTvSubTitle).clickNoRepeat {
            val activity = activity
            activity?.startActivity(
                Intent(activity, CommonWebActivity::class.java).putExtras(
                    "title" to "邀请攻略",
                    "url" to "https://invite-guide.example/app-h5/4_148.html"
                )
            )
        }

        // Binding needs loaded data. Empty input is dropped. invite_code is added before signing,
        // so the signature covers it. The result comes back through the mInputInviteCode observer.
        requireView().findViewById<SuperTextView>(R.id.mTvInputBind).clickNoRepeat {
            if (mBean == null) return@clickNoRepeat
            HpInivteInputDialog.getInstance().setCustomCallback(object :
                HpInivteInputDialog.CustomCallback {
                override fun callback(text: String?) {
                    if (text.isNullOrEmpty()) return
                    val map = basePostBody()
                    map["invite_code"] = text
                    map["sign"] = networkSignature(map)
                    mViewModel.setInviteCode(map)
                }
            }).show(requireActivity().supportFragmentManager)
        }

        requireView().findViewById<SuperTextView>(R.id.mTvInvite).clickNoRepeat {
            if (mBean == null) return@clickNoRepeat
            // mBean is asserted non-null after the check above. The dialog's share flag is
            // ignored, and its callback always runs shareThird.
            HpInivteShareDialog.getInstance(mBean!!).setCustomCallback(object :
                HpInivteShareDialog.CustomCallback {
                override fun callback(share: Boolean) = shareThird()
            }).show(requireActivity().supportFragmentManager)
        }

        // Only the child ids registered in UserAdapter's init reach this listener. Position
        // indexes the adapter's current list.
        mUserAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivHeader -> {
                    TxUserHomeActivity.luncher(
                        requireActivity(),
                        mUserAdapter.getItem(position).user_id.toString()
                    )
                }
                R.id.tvUserChat -> {
                    PonyIMManger.getInstance().startChat(
                        mUserAdapter.getItem(position).im_user_id, false
                    )
                }
            }
        }

        Glide.with(this).load("")
            .into(requireView().findViewById<QMUIRadiusImageView>(R.id.mIvImage))
    }


    override fun registerVMObserve() {
        mViewModel.mInputInviteCode.observe(this) {
            // On success the bind button is hidden right away. mBean is not reloaded here.
            if (it.isSuccess()) {
                toast("绑定成功")
                requireView().findViewById<SuperTextView>(R.id.mTvInputBind).visibility = View.GONE
            } else {
                toast(it.message)
            }
        }

        // A successful result that is null is ignored. An error shows a toast and leaves mBean
        // untouched.
        mViewModel.mInviteData.observe(this) {
            it.parseResult(
                onSuccess = { result ->
                    result?.let { setMessage(it) }
                },
                onError = { error, _ ->
                    toast(error)
                }
            )
        }
    }

    override fun initData() {
    }

    /**
     * Stores the entity first, so the click handlers and shareThird can use it, and then updates
     * every section of the page from it.
     */
    private fun setMessage(data: InviteDateEntity) {
        mBean = data

        requireView().findViewById<TextView>(R.id.mTvInviteCode).text = data.invite_code

        // The two checks are exact opposites, so exactly one of them sets the bind button. It is
        // shown when there is no inviter, meaning an empty id or "0", and hidden otherwise.
        if (data.invite_user_id.isEmpty() || data.invite_user_id == "0") {
            requireView().findViewById<SuperTextView>(R.id.mTvInputBind).visibility = View.VISIBLE
        }

        if (data.invite_user_id.isNotEmpty() && data.invite_user_id != "0") {
            requireView().findViewById<SuperTextView>(R.id.mTvInputBind).visibility = View.GONE
        }

        // The banner is hidden when there are no entries to show; otherwise its text comes from
        // invite_show.
        if (data.invite_show.isNullOrEmpty()) {
            requireView().findViewById<Banner<*, *>>(R.id.mBanner).visibility = View.GONE
        } else {
            requireView().findViewById<Banner<*, *>>(R.id.mBanner).visibility = View.VISIBLE
            JavaHelper.setBannerText(requireView().findViewById<Banner<*, *>>(R.id.mBanner), data.invite_show)
        }

        Glide.with(this).load(data.invite_vip_img.invite_vip_image)
            .into(requireView().findViewById<QMUIRadiusImageView>(R.id.mIvImage))

        // The invited count is the list's size. For example, 3 entries make mInviteNum 3. An empty
        // list shows the empty label instead of the recycler.
        if (data.invite_list.isNullOrEmpty()) {
            mInviteNum = 0
            requireView().findViewById<TextView>(R.id.mTvEmpty).visibility = View.VISIBLE
            requireView().findViewById<TxMeaRecyclerView>(R.id.mUserRecycler).visibility = View.GONE
        } else {
            mInviteNum = data.invite_list.count().toLong()
            requireView().findViewById<TextView>(R.id.mTvEmpty).visibility = View.GONE
            requireView().findViewById<TxMeaRecyclerView>(R.id.mUserRecycler).visibility = View.VISIBLE
            mUserAdapter.setList(data.invite_list)
        }
        // The count must be set before setList, because setList triggers rebinding and convert
        // reads mNum at that point.
        mNumAdapter.setNum(mInviteNum)
        mNumAdapter.setList(data.invite_vip_conf)

        // The tip is hidden when the description is missing or when gain_vip or net_invite_vip is
        // "-1". Otherwise the pieces passed to generateSp come from the same fields as tipStr, so
        // they match parts of that text.
        if (
            isNull(data.invite_vip_desc) ||
            data.invite_vip_desc.gain_vip == "-1" ||
            data.invite_vip_desc.net_invite_vip == "-1"
        ) {
            requireView().findViewById<QMUISpanTouchFixTextView>(R.id.mTvTip).visibility = View.GONE
        } else {
            requireView().findViewById<QMUISpanTouchFixTextView>(R.id.mTvTip).visibility = View.VISIBLE
            val tipStr =
                "Tip:您已成功邀请 ${data.invite_vip_desc.invite_user}位同好，免费获得会员${data.invite_vip_desc.gain_vip}再邀请${data.invite_vip_desc.net_invite_vip}位同友可领取更多奖励~"
            requireView().findViewById<QMUISpanTouchFixTextView>(R.id.mTvTip).text =
                JavaHelper.generateSp(
                    requireActivity(), tipStr, "Tip",
                    "${data.invite_vip_desc.invite_user}位",
                    "会员${data.invite_vip_desc.gain_vip}",
                    "${data.invite_vip_desc.net_invite_vip}位"
                )
        }
    }

    /**
     * Copies the download_url of the invite image data, through the invite-specific clipboard
     * helper, and only when data is loaded.
     */
    private fun shareThird() {
        if (!isNull(mBean)) {
            clipboardCopyTextInvite(requireActivity(), mBean!!.invite_vip_img.download_url)
        }
    }

    /**
     * Draws one cell per reward tier. Each cell is colored as reached or not reached by comparing
     * the tier's invite_user with mNum, which the fragment sets before each setList.
     */
    class NumAdapter :
        BaseQuickAdapter<InviteDateEntity.InviteVipConf, BaseViewHolder>(
            R.layout.hp_item_invite_num
        ) {

        var mNum: Long = 0

        fun setNum(num: Long) {
            mNum = num
        }

        override fun convert(holder: BaseViewHolder, item: InviteDateEntity.InviteVipConf) {
            // Sets which connector views show for each position. A single tier hides both. The
            // first tier hides mView1, the last hides mView2, and middle tiers show both. With 3
            // tiers, position 0 shows only mView2, position 1 shows both, and position 2 shows
            // only mView1.
            when {
                (getDefItemCount() <= 1) -> {
                    holder.setGone(R.id.mView1, true)
                    holder.setGone(R.id.mView2, true)
                }
                (holder.layoutPosition == 0) -> {
                    holder.setGone(R.id.mView1, true)
                    holder.setGone(R.id.mView2, false)
                }
                ((getDefItemCount() - 1) == holder.layoutPosition) -> {
                    holder.setGone(R.id.mView1, false)
                    holder.setGone(R.id.mView2, true)
                }
                else -> {
                    holder.setGone(R.id.mView1, false)
                    holder.setGone(R.id.mView2, false)
                }
            }

            holder.setText(R.id.mTvNum, item.invite_user + "人")
            holder.setText(R.id.mTvTime, item.vip_day)
            // invite_user is parsed with toLong, which throws on non-numeric text. A tier counts
            // as reached when mNum is at least its threshold: with mNum 3, a tier of "3" gets the
            // yes color and a tier of "5" gets the no color. Both branches set all three views
            // because holders are recycled.
            if (mNum >= item.invite_user.toLong()) {
                holder.getView<SuperTextView>(R.id.mTvNum)
                    .setSolid(ContextCompat.getColor(context, R.color.color_invite_yes))
                holder.getView<View>(R.id.mView1)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_invite_yes))
                holder.getView<View>(R.id.mView2)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_invite_yes))
            } else {
                holder.getView<SuperTextView>(R.id.mTvNum)
                    .setSolid(ContextCompat.getColor(context, R.color.color_invite_no))
                holder.getView<View>(R.id.mView1)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_invite_no))
                holder.getView<View>(R.id.mView2)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_invite_no))
            }
        }
    }

    class UserAdapter :
        BaseQuickAdapter<InviteDateEntity.InviteList, BaseViewHolder>(
            R.layout.hp_item_invite_user
        ) {
        /**
         * Registers the avatar and chat button so their clicks are delivered to the fragment's
         * child-click listener.
         */
        init {
            addChildClickViewIds(R.id.ivHeader, R.id.tvUserChat)
        }

        override fun convert(holder: BaseViewHolder, item: InviteDateEntity.InviteList) {
            holder.setText(R.id.tvUserName, item.nickname)
            // The created value fills the intro line, and the avatar is loaded into the same view
            // that opens the profile.
            holder.setText(R.id.tvUserIntro, item.created)
            Glide.with(context).load(item.avatar)
                .into(holder.getView<ImageView>(R.id.ivHeader))
        }
    }
}
