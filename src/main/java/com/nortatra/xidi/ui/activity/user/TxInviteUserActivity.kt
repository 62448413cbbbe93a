/*
 * Shows an invitation screen: initData sends a signed request through InviteViewModel, and the
 * mInviteData observer passes the result to setMessage, which stores it in mBean and fills the
 * code, bind entry, banner, image, invitee list, reward tiers and tip. The click handlers in
 * onViewClick read mBean and return early until that load has set it. Binding an invite code goes
 * from a dialog to setInviteCode, and the mInputInviteCode observer reports the outcome.
 * NumAdapter colors each reward tier by comparing it with the invitee count, which setMessage
 * hands over through setNum; UserAdapter lists the invitees and exposes header and chat clicks.
 */
package com.nortatra.xidi.ui.activity.user

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.base.adapter.TxLinearLayoutManager
import com.nortatra.xidi.entity.InviteDateEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.clipboardCopyText
import com.nortatra.xidi.extend.clipboardCopyTextInvite
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.ui.dialog.HpInivteInputDialog
import com.nortatra.xidi.ui.dialog.HpInivteShareDialog
import com.nortatra.xidi.utils.JavaHelper
import com.nortatra.xidi.viewmodel.InviteViewModel
import com.wuyr.activitymessenger.putExtras
import kotlinx.android.synthetic.main.hp_activity_invite_user.*

/*邀请有礼*/
@SuppressLint("ClickableViewAccessibility")
class TxInviteUserActivity : BaseVMActivity<InviteViewModel>() {

    // The adapters are created lazily on first access, which happens in initView when they are
    // attached to their RecyclerViews.
    private val mNumAdapter by lazy { NumAdapter() }
    private val mUserAdapter by lazy { UserAdapter() }
    // Invitee count taken from the size of invite_list in setMessage, or 0 when the list is null
    // or empty; it sets which reward tiers NumAdapter colors as reached.
    private var mInviteNum = 0L
    // Last loaded invite data; null until the first successful load, and the copy, bind and invite
    // clicks do nothing while it is null.
    private var mBean: InviteDateEntity? = null

    override fun layoutId(): Int {
        return R.layout.hp_activity_invite_user
    }

    override fun showSubTitle(): Boolean {
        return true
    }

    override fun subTitle(): String {
        return "邀请攻略"
    }

    override fun title(): String {
        return "邀请有奖"
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        // The subtitle opens CommonWebActivity, passing the page title and url as extras.
        setSubTitleClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(
                    Intent(this@TxInviteUserActivity, CommonWebActivity::class.java).putExtras(
                        "title" to "邀请攻略",
                        "url" to "https://app.example/app-h5/4_148.html"
                    )
                )
            }
        })
        mBanner.addBannerLifecycleObserver(this)
        mNumRecycler.layoutManager =
            TxLinearLayoutManager(mNumRecycler.context, RecyclerView.HORIZONTAL, false)
        mNumRecycler.setHasFixedSize(true)
        mNumRecycler.adapter = mNumAdapter
        mUserRecycler.layoutManager =
            object : TxLinearLayoutManager(mUserRecycler.context, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        mUserRecycler.setHasFixedSize(true)
        mUserRecycler.adapter = mUserAdapter
        mTvTip.setMovementMethodDefault()
        mTvTip.setNeedForceEventToParent(false)
    }

    override fun initData() {
        val map = basePostBody()
        // The signature is computed from the body before "sign" is added, so it covers only the
        // base fields.
        map["sign"] = networkSignature(map)
        mViewModel.getInviteData(map)
    }

    override fun onViewClick() {
        mTvCopy.clickNoRepeat {
            if (!mBean.isNull()) {
                clipboardCopyText(this, mBean?.invite_code)
            }
        }
        mTvInputBind.clickNoRepeat {

            if (mBean == null) return@clickNoRepeat
            HpInivteInputDialog.getInstance().setCustomCallback(object :
                HpInivteInputDialog.CustomCallback {
                override fun callback(text: String?) {
                    if (!text.isNullOrEmpty()) {
                        val map = basePostBody()
                        map["invite_code"] = text
                        // invite_code is put into the map before signing, so the signature covers
                        // the entered code; empty or null input sends nothing.
                        map["sign"] = networkSignature(map)
                        mViewModel.setInviteCode(map)
                    }
                }
            }).show(supportFragmentManager)
        }
        mTvInvite.clickNoRepeat {
            if (mBean == null) return@clickNoRepeat

            // The guard above means mBean is set here; the dialog gets the current data, and its
            // callback ignores the share flag and always runs shareThird.
            HpInivteShareDialog.getInstance(mBean!!)
                .setCustomCallback(object : HpInivteShareDialog.CustomCallback {
                    override fun callback(share: Boolean) {
                        shareThird()
                    }
                }).show(supportFragmentManager)
        }
        // These child clicks only arrive for the ids registered in UserAdapter's init block;
        // position selects the invitee that was tapped.
        mUserAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivHeader -> {
                    TxUserHomeActivity.luncher(
                        this,
                        mUserAdapter.getItem(position).user_id.toString()
                    )
                }
                R.id.tvUserChat -> {
                    PonyIMManger.getInstance().startChat(
                        mUserAdapter.getItem(position).im_user_id,
                        false
                    )
                }
            }
        }
        Glide.with(this).load("").into(mIvImage)
    }

    override fun registerVMObserve() {
        // On success the bind entry is only hidden and the invite data is not reloaded, so mBean
        // still holds the old invite_user_id.
        mViewModel.mInputInviteCode.observe(this, { res ->
            if (res.isSuccess) {
                toast(this, "绑定成功")
                mTvInputBind.visibility = View.GONE
            } else {
                toast(this, res.message)
            }
        })

        // Null success data is ignored, so the screen keeps its previous state; on failure the
        // message is toasted and the error code is not used.
        mViewModel.mInviteData.observe(this, { response ->
            response.parseResult(
                {
                    if (it != null) {
                        setMessage(it)
                    }
                },
                { errorMsg, errorCode ->
                    toast(this, errorMsg)
                }
            )
        })
    }

    @SuppressLint("SetTextI18n")
    fun setMessage(data: InviteDateEntity) {
        // Stored first, so the click handlers see the new data once this runs.
        mBean = data
        mTvInviteCode.text = data.invite_code

        // canBind is true when no inviter is recorded (null, empty or "0"), and that is when the
        // bind entry is shown.
        val canBind =
            data.invite_user_id.isNullOrEmpty() || data.invite_user_id.equals("0")

        // The two checks are exclusive, so exactly one visibility is applied on each load.
        if (canBind) {
            mTvInputBind.visibility = View.VISIBLE
        }
        if (!canBind) {
            mTvInputBind.visibility = View.GONE
        }

        // An empty invite_show hides the banner.
        val hideBanner = data.invite_show.isNullOrEmpty()
        if (!hideBanner) {
            mBanner.visibility = View.VISIBLE
            JavaHelper.setBannerText(mBanner, data.invite_show)
        }

        if (hideBanner) {
            mBanner.visibility = View.GONE
        }
        // invite_vip_img is read without a null check, as it is in shareThird.
        Glide.with(this).load(data.invite_vip_img.invite_vip_image).into(mIvImage)
        val isInviteEmpty = data.invite_list.isNullOrEmpty()
        if (isInviteEmpty) {
            mInviteNum = 0L
            mTvEmpty.visibility = View.VISIBLE
            mUserRecycler.visibility = View.GONE
        }

        if (!isInviteEmpty) {
            mInviteNum = data.invite_list.size.toLong()
            mTvEmpty.visibility = View.GONE
            mUserRecycler.visibility = View.VISIBLE
            mUserAdapter.setList(data.invite_list)
        }
        // The count is set before setList so that rows bound from the new list compare against the
        // current count.
        mNumAdapter.setNum(mInviteNum)
        mNumAdapter.setList(data.invite_vip_conf)
        //gain_vip   net_invite_vip
        if (data.invite_vip_desc.isNull() || data.invite_vip_desc.gain_vip.equals("-1") || data.invite_vip_desc.net_invite_vip.equals(
                "-1"
            )
        ) {
            // The tip is hidden when invite_vip_desc is missing or when either gain_vip or
            // net_invite_vip equals "-1"; otherwise the three values are put into the sentence and
            // also passed as fragments to generateSp.
            mTvTip.visibility = View.GONE
        } else {
            mTvTip.visibility = View.VISIBLE
            val text =
                "Tip:您已成功邀请 ${data.invite_vip_desc.invite_user}位同好，免费获得会员${data.invite_vip_desc.gain_vip}再邀请${data.invite_vip_desc.net_invite_vip}位同友可领取更多奖励~"
            mTvTip.text = JavaHelper.generateSp(
                this,
                text,
                "Tip",
                "${data.invite_vip_desc.invite_user}位",
                "会员${data.invite_vip_desc.gain_vip}",
                "${data.invite_vip_desc.net_invite_vip}位"
            )
        }
    }

    //直接分享
    fun shareThird() {
        if (!mBean.isNull()) {
            // Copies the download_url from invite_vip_img through clipboardCopyTextInvite; nothing
            // happens when mBean is unset.
            clipboardCopyTextInvite(this, mBean!!.invite_vip_img.download_url)
        }
    }

    // Shows the reward tiers from invite_vip_conf, joining neighbours with connector views mView1
    // and mView2.
    class NumAdapter :
        BaseQuickAdapter<InviteDateEntity.InviteVipConf, BaseViewHolder>(R.layout.hp_item_invite_num) {

        var mNum: Long = 0

        fun setNum(num: Long) {
            mNum = num
        }

        override fun convert(holder: BaseViewHolder, item: InviteDateEntity.InviteVipConf) {
            // Connectors are chosen by position: with one item both are gone; with three items,
            // position 0 hides mView1, position 1 shows both, and position 2 hides mView2.
            if (getDefItemCount() <= 1) {
                holder.setGone(R.id.mView1, true)
                holder.setGone(R.id.mView2, true)
            } else if (holder.layoutPosition == 0) {
                holder.setGone(R.id.mView1, true)
                holder.setGone(R.id.mView2, false)
            } else if (getDefItemCount() - 1 == holder.layoutPosition) {
                holder.setGone(R.id.mView1, false)
                holder.setGone(R.id.mView2, true)
            } else {
                holder.setGone(R.id.mView1, false)
                holder.setGone(R.id.mView2, false)
            }

            holder.setText(R.id.mTvNum, "${item.invite_user}人")
            holder.setText(R.id.mTvTime, item.vip_day)

            // A tier counts as reached when the invitee count is at least its invite_user; with
            // mNum 3 and tiers 1, 3 and 5, the first two use color_invite_yes and the last uses
            // color_invite_no.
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
        BaseQuickAdapter<InviteDateEntity.InviteList, BaseViewHolder>(R.layout.hp_item_invite_user) {
        init {
            // Registering these ids is what makes the activity's child click listener fire for the
            // avatar and chat button.
            addChildClickViewIds(R.id.ivHeader, R.id.tvUserChat)
        }

        override fun convert(holder: BaseViewHolder, item: InviteDateEntity.InviteList) {
            holder.setText(R.id.tvUserName, item.nickname)
            // The intro line shows the created field of each invitee.
            holder.setText(R.id.tvUserIntro, item.created)
            Glide.with(context).load(item.avatar).into(holder.getView<ImageView>(R.id.ivHeader))
        }
    }
}
