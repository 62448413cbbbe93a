/*
 * Shows one user's profile page and adapts it to whether the viewer owns that profile. initView
 * reads the user id from the intent and switches owner-only or visitor-only controls. It also
 * builds a two-page pager with an image list and a bottle list. Network requests are sent from
 * onResume and initData, and the view model's LiveData observers write the results back into the
 * views. The follow button works through mFollowState: clicks choose follow or unfollow from it,
 * and the follow and unfollow observers and setFollowState update it.
 */
package com.nortatra.xidi.ui.activity.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.userInfo.HpUserMediasEntity
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.fragment.BottleListFragment
import com.nortatra.xidi.ui.fragment.ImgListFragment
import com.nortatra.xidi.viewmodel.HpUserHomeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.qcloud.tuicore.TUICore
import com.wuyr.activitymessenger.startActivity
import kotlinx.android.synthetic.main.hp_activity_user_home_new.*
import java.io.Serializable

/**
 *description：用户首页
 */
class TxUserHomeActivity : BaseVMActivity<HpUserHomeViewModel>() {
    /**
     * Accessors for the page fragments; initView also assigns both fields directly when it creates
     * the pages, so they stay null until a non-null userId has been read.
     */
    fun getImgListFragment(): ImgListFragment? {
        return imgListFragment
    }

    fun setImgListFragment(imgListFragment: ImgListFragment?) {
        this.imgListFragment = imgListFragment
    }

    fun getBottleListFragment(): BottleListFragment? {
        return bottleListFragment
    }

    fun setBottleListFragment(bottleListFragment: BottleListFragment?) {
        this.bottleListFragment = bottleListFragment
    }

    private var bottleListFragment: BottleListFragment? = null

    private var imgListFragment: ImgListFragment? = null

    /**
     * Follow relation code: 1 is shown as followed and 3 as mutual, and both make a click
     * unfollow; any other value shows "+关注" and makes a click follow.
     */
    private var mFollowState = 0 // 关注状态
    /**
     * Flipped on each set-blacklist response whose code is 0.
     */
    var userIsBack = false // 用户是否被拉黑
    /**
     * Read from the intent in initView; every request converts it with toInt(), so it must hold a
     * decimal integer.
     */
    var userId: String? = ""
    var userName: String? = ""
    /**
     * Filled in by setUserMessage; both chat entry points do nothing while it is empty.
     */
    var userImId: String? = ""
    var userAvatar: String? = ""
    var imageURLs: List<String>? = emptyList()
    override fun initView(savedInstanceState: Bundle?) {
        userId = intent.getStringExtra("userId")
        // Owner and visitor get opposite sets of controls; the bottle button stays hidden for
        // visitors because the page callback below only acts for the owner.
        if (UserInfoManger.getInstance().isMe(userId)) {
            mTvEdit.visible()
            mTvUpload.visible()
            mLlOther.gone()
            tv_xkgd.gone()
            im_more.gone()
        } else {
            mTvEdit.gone()
            mTvUpload.gone()
            put_bottle_layout.gone()
            tv_xkgd.visible()
            mLlOther.visible()
            im_more.visible()
        }
        // The pager and its tabs are only set up when an id is present.
        userId?.let { id ->
            val tabTitles = listOf("形象照", "酒瓶子")
            val fragments = listOf(

                (ImgListFragment.newInstance(id).also { imgListFragment = it }),
                (BottleListFragment.newInstance(id).also { bottleListFragment = it })
            )
            // Page 0 is the image list and page 1 the bottle list, in the same order as tabTitles.
            viewPager2.adapter = HomePagerAdapter(fragments, this@TxUserHomeActivity)
            indicator.attachViewPager(viewPager2, tabTitles)
            viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // On the owner's own profile, the upload button appears only on page 0 and the
                    // bottle button only on page 1.
                    if (UserInfoManger.getInstance().isMe(userId)) {
                        mTvUpload.visibility = if (position == 0) View.VISIBLE else View.GONE
                        put_bottle_layout.visibility = if (position == 0) View.GONE else View.VISIBLE
                    }
                }
            })
        }
        var show = false
        // The "show" extra is put as a Serializable Boolean by luncher; a missing or null value
        // reads as false, and true opens the bottle page.
        val showExtra = intent?.getBooleanExtra("show", false)
        if (showExtra != null) {
            if (showExtra == true) {
                show = true
            }
        }
        if (show == true) {
            viewPager2.currentItem = 1
        }

        put_bottle_layout.clickNoRepeat(action = PutBottleClickListener(this))
    }


    /**
     * Profile info is refetched each time the screen resumes, so changes made elsewhere, such as
     * in the edit screen this activity opens, appear on return.
     */
    public override fun onResume() {
        super.onResume()
        mViewModel.getOtherUserInfo(
            userId, basePostBody().apply {
                this["user_id"] = userId!!.toInt()
                this.sign()
            }
        )
    }

    override fun initData() {
        // Any "USER_IMAGE_FUN" event reloads the media list; the String payload is ignored, and
        // the observer is bound to this activity's lifecycle.
        LiveEventBus.get("USER_IMAGE_FUN", String::class.java).observe(this, Observer {
            mViewModel.getUserMedias(
                basePostBody().apply {
                    this["user_id"] = userId!!.toInt()
                    this.sign()
                }
            )
        })


        mViewModel.getUserMedias(
            basePostBody().apply {
                this["user_id"] = userId!!.toInt()
                this.sign()
            }
        )

        // Blacklist status is keyed by black_user_id rather than user_id; the result reaches
        // UserBackObserver through mCheckBlackList.
        mViewModel.checkBlackList(
            basePostBody().apply {
                this["black_user_id"] = userId!!.toInt()
                this.sign()
            }
        )
    }

    override fun onViewClick() {
        // These views share one ActionClickListener, which receives this activity.
        arrayOf(
            mTvFollowNum, mTvFollowTx, mTvFollowedNum, mTvFollowedTx, mTvFriendNum, mTvFriendTx, mIvHeader, im_more,
            tv_xkgd, im_eduser
        ).setOnclickNoRepeat(ActionClickListener(this))
        mTvFollow.clickNoRepeat {
            // Unfollows when the current relation is 1 or 3 and follows otherwise. Unlike the
            // other requests, these bodies store networkSignature() under "sign" instead of
            // calling sign().
            when (mFollowState) {
                1, 3 -> {
                    mViewModel.userFollowCancel(
                        basePostBody().apply {
                            this["user_id"] = userId!!.toInt()
                            this["sign"] = this.networkSignature()
                        }
                    )
                }
                else -> {
                    mViewModel.userFollow(
                        basePostBody().apply {
                            this["user_id"] = userId!!.toInt()
                            this["sign"] = this.networkSignature()
                        }
                    )
                }
            }
        }
        mTvChat.clickNoRepeat {
            // Chat cannot open until the profile response has supplied an IM id.
            if (TextUtils.isEmpty(userImId)) return@clickNoRepeat
            val bundle = Bundle()
            bundle.putInt("chatType", 1)
            bundle.putString("chatId", userImId)
            bundle.putString("chatName", userName)
            // The chat screen is started by name through TUICore, using chatType 1 with the
            // target's IM id and nickname.
            TUICore.startActivity("MyC2CChatActivity", bundle)
        }
        mTvEdit.clickNoRepeat {
            startActivity<PersonalInfoEditActivity>()
        }
        mTvUpload.clickNoRepeat(action = ImageSelectClickListener(this@TxUserHomeActivity))
        mIvFinish.clickNoRepeat {
            finish()
        }
    }

    override fun registerVMObserve() {
        // A mWantMoreBottles emission opens the same chat as the chat button, provided an IM id is
        // known.
        mViewModel.mWantMoreBottles.observe(this, Observer {
            if (!TextUtils.isEmpty(userImId)) {
                val bundle = Bundle()
                bundle.putInt("chatType", 1)
                bundle.putString("chatId", userImId)
                bundle.putString("chatName", userName)
                TUICore.startActivity("MyC2CChatActivity", bundle)
            }
        })
        mViewModel.mUserInfo.observe(this, OwnUserInfoObserver(this))
        mViewModel.mCheckBlackList.observe(this, UserBackObserver(this))
        mViewModel.mSetBlackList.observe(this, Observer {
            // Only code 0 counts as success; any other code leaves userIsBack and the UI unchanged
            // without a message.
            if (it.code == 0) {
                userIsBack = !userIsBack
                toast(if (userIsBack) "已将用户加入黑名单" else "已将用户移除黑名单")
            }

        })
        mViewModel.mOtherUserInfo.observe(this, UserInfoResponseObserver(this))
        mViewModel.mUserMediasInfo.observe(this, MediasResponseObserver(this))
        mViewModel.mSendBottle.observe(this, UploadResponseObserver(this))

        mViewModel.mUserFollow.observe(this, Observer {
            if (it.isSuccess) {
                toast("关注成功")
                // Following moves 2 to 3 and any other value to 1, for example 0 becomes 1 and 2
                // becomes 3.
                mFollowState = if (mFollowState != 2) 1 else 3
                setFollowState(mFollowState)
            } else toast(it.message)
        })
        mViewModel.mUserFollowCancel.observe(this, Observer {
            if (it.isSuccess) {
                toast("已取消关注")
                // Unfollowing moves 3 back to 2 and any other value to 0, for example 1 becomes 0
                // and 3 becomes 2.
                mFollowState = if (mFollowState != 3) 0 else 2
                setFollowState(mFollowState)

            } else toast(it.message)
        })
    }

    /**
     * Stores the relation as well as drawing it, so the next click on mTvFollow acts on the
     * server's value from setUserMessage.
     */
    fun setFollowState(relation: Int) {
        mFollowState = relation
        when (relation) {
            1 -> {
                mTvFollow.text = "已关注"
                mTvFollow.setTextColor(Color.WHITE)
                mTvFollow.setBackgroundResource(R.drawable.tx_follow)
            }
            3 -> {
                mTvFollow.text = "互相关注"
                mTvFollow.setTextColor(Color.WHITE)
                mTvFollow.setBackgroundResource(R.drawable.tx_follow)
            }
            else -> {
                mTvFollow.text = "+关注"
                mTvFollow.setTextColor(Color.parseColor("#000000"))
                mTvFollow.setBackgroundResource(R.drawable.tx_follow_sel)
            }
        }
    }


    @SuppressLint("SetTextI18n")
    fun setUserMessage(info: UserInfoEntity) {
        // Kept in fields so the chat actions can use them later.
        userAvatar = info.avatar
        userName = info.nickname
        userImId = info.im_user_id
        // The edit-user icon appears only when the logged-in user's is_manager is above 0; if no
        // logged-in user info is present, the icon is hidden.
        if (UserInfoManger.getInstance().userInfo != null && UserInfoManger.getInstance().userInfo!!.is_manager > 0) {
            im_eduser.visible()
        } else {
            im_eduser.gone()
        }
        Glide.with(mIvHeader).load(info.avatar).into(mIvHeader)
        // The owner sees real counts; visitors see "***", and only visitors get the follow button
        // set from info.relation.
        if (UserInfoManger.getInstance().isMe(userId)) {
            mTvFriendNum.text = "${info.friend_count}"
            mTvFollowNum.text = "${info.user_followed_count}"
            mTvFollowedNum.text = "${info.followed_user_count}"
        } else { //用户主页隐藏关注、粉丝数据
            mTvFriendNum.text = "***"
            mTvFollowNum.text = "***"
            mTvFollowedNum.text = "***"
            setFollowState(info.relation)
        }
        mTvName.text = info.nickname
        if (info.isVip) {
            mTvName.setTextColor(ContextCompat.getColor(this, R.color.confirm_text_color))
            vip_tag_iv.visibility = View.VISIBLE
            // vip_kind 10 or above gets the yearly label, for example 12 gives "年VIP" and 3 gives
            // "VIP".
            if (info.vip_kind >= 10) {
                vip_tag_iv.text = "年VIP"
            } else {
                vip_tag_iv.text = "VIP"
            }
        } else {
            mTvName.setTextColor(ContextCompat.getColor(this, R.color.white))
            vip_tag_iv.visibility = View.GONE
        }
        var defaultHead = false
        // A null or blank cover_img falls back to the bundled background drawable.
        if (info.cover_img.isNullOrBlank()) {
            defaultHead = true
        }

        if (!defaultHead) {
            Glide.with(this).load(info.cover_img).into(mIvBg)
        }
        if (defaultHead) Glide.with(this).load(R.drawable.hp_icon_uh_bg).into(mIvBg)
        mTvSexAge.text = "${info.gender_str} ${info.age}"
        // Only CD, TS and ZN change the label fill; other values keep whatever fill the view
        // already has.
        when (info.gender_str) {
            "CD" -> mTvSexAge.setSolid(ContextCompat.getColor(this, R.color.uh_color_1))
            "TS" -> mTvSexAge.setSolid(ContextCompat.getColor(this, R.color.uh_color_2))
            "ZN" -> mTvSexAge.setSolid(ContextCompat.getColor(this, R.color.uh_color_3))
            else -> {
            }
        }
        val city = info.city
        val province = info.province
        //做数据展示的判断，所在城市是否为空，城市和省份是否为空
        if (city.isNullOrEmpty() && province.isNullOrEmpty()) {
            mTvCity.gone()
        } else {
            mTvCity.visible()
        }

        // Both parts give "province·city" (province "A" and city "B" give "A·B"); otherwise
        // whichever one is present is shown alone. When both are empty the view is hidden and its
        // text is left as it was.
        if (!city.isNullOrEmpty() && !province.isNullOrEmpty()) {
            mTvCity.text = "${info.province}·${info.city}"
        } else {
            if (province.isNullOrEmpty()) {
                mTvCity.text = info.city
            } else {
                if (city.isNullOrEmpty()) {
                    mTvCity.text = info.province
                }
            }
        }

        mTvSign.text = info.intro

    }

    override fun layoutId(): Int {
        return R.layout.hp_activity_user_home_new
    }

    override fun showTitle(): Boolean {
        return false
    }

    /**
     * Binds each media item's url into the item's mIvHeader image view.
     */
    class MediasAdapter : BaseQuickAdapter<HpUserMediasEntity.MediasBean, BaseViewHolder>(
        R.layout.hp_item_user_home_medias
    ) {
        public override fun getDefItemCount(): Int {
            return super.getDefItemCount()
        }

        override fun convert(holder: BaseViewHolder, item: HpUserMediasEntity.MediasBean) {
            // Glide's into() returns a non-null target, so any non-null url loads and returns
            // early; the default avatar is set only when url is null.
            item.url?.let {
                when {
                    Glide.with(holder.getView<QMUIRadiusImageView>(R.id.mIvHeader)).load(it).into(holder.getView<QMUIRadiusImageView>(
                        R.id.mIvHeader
                    )) != null -> return
                    else -> {}
                }
            }
            holder.getView<QMUIRadiusImageView>(R.id.mIvHeader).setImageResource(R.drawable.default_avatar)
        }
    }

    companion object {
        /**
         * Does nothing for a null or empty id. NEW_TASK allows starting from a non-activity
         * context, and isShow is stored as a Serializable so a null value can be passed.
         */
        fun luncher(context: Context, userId: String?, isShow: Boolean? = false) {
            if (userId.isNullOrEmpty()) return
            context.startActivity(
                Intent(context, TxUserHomeActivity::class.java)
                    .putExtra("userId", userId)
                    .putExtra("show", isShow as Serializable?)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

    }
}
