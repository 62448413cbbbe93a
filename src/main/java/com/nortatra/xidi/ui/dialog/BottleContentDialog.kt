/*
 * Shows one bottle's content in a centered dialog backed by CabinetViewModel and lets the user
 * step on to the next bottle. The arguments from newInstance pick the mode: type 0 opens a given
 * cabinet bottle by bId and bottleType, and any other type fetches with is_attach. initData and
 * nextBottle build a request body and hand it to getBottleContent, which signs it and asks the
 * view model. Results arrive through the LiveData observers registered in registerVMObserve.
 * showBottleContent expects currentBottle to be set already, then fills the views and sends a read
 * request. needRefreshCabinet and mLastBottleId carry state between these steps, feeding the close
 * listener and the mTvLast label.
 */
package com.nortatra.xidi.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.draggable.library.extension.ImageViewerHelper
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMDialogFragment
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.entity.wine.BottleContentEntity
import com.nortatra.xidi.entity.wine.BottleExtraType
import com.nortatra.xidi.entity.wine.BottleGameType
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.utils.Bus
import com.nortatra.xidi.viewmodel.CabinetViewModel
import com.nortatra.xidi.widget.ImagesRecyclerView
import com.nortatra.xidi.widget.RecordPlayView
import com.nortatra.xidi.widget.alittfview.AliTtfTextView
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.wuyr.activitymessenger.putExtras

/**
 * The constructor is private, so instances come from newInstance, which is where the arguments
 * read by type, initData and getBottleContent are put.
 */
class BottleContentDialog private constructor() : BaseVMDialogFragment<CabinetViewModel>() {


    companion object {
        /**
         * Code passed to customCallback when a cabinet bottle is shown without the VIP gate, at
         * the end of showBottleContent.
         */
        const val DELETE_ITEM_IN_WINE_CABINET = 1

        /**
         * For type 0 both bId and bottleType must be non-null or the !! throws; other types ignore
         * them. bottle_id is stored for every type, but getBottleContent reads it only when
         * isBottle is true, which is the type 0 first load from initData.
         */
        fun newInstance(type: Int, bId: Int? = null, bottleType: String? = null, bottle_id: Long = 1L): BottleContentDialog {
            val args = Bundle()
            args.putInt("type", type)
            args.putLong("bottle_id", bottle_id)
            if (type == 0) {
                args.putInt("bId", bId!!)
                args.putString("bottleType", bottleType!!)
            }
            val fragment = BottleContentDialog()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Id of the bottle that was on screen before the last nextBottle call; 0 means none and keeps
     * mTvLast hidden.
     */
    private var mLastBottleId = 0
    /**
     * Turns true after a random-mode load (type other than 0) or a nextBottle call; it goes to the
     * close listener and blocks the delete callback in showBottleContent.
     */
    private var needRefreshCabinet = false
    /**
     * A missing argument falls back to 1, which takes the is_attach path in initData and
     * nextBottle.
     */
    internal val type by lazy { requireArguments().getInt("type", 1) }

    /**
     * showBottleContent dereferences this with !!, so it must be set before that call; checkBottle
     * guards the button actions on it.
     */
    internal var currentBottle: BottleContentEntity? = null

    /**
     * Filled by huiying with the reply box text after a successful mChatGetContentLiveData result.
     */
    private var lastReplyContent = ""

    override fun registerVMObserve() {

        mViewModel.mChatGetContentLiveData.observe(this, Observer {
            if (it.isSuccess) {
                huiying()
            } else {
                toast(it.message)
            }
        })

        // Content results go to BottleContentResultObserver, which is given this dialog to work
        // on.
        mViewModel.mBottleContent.observe(this, BottleContentResultObserver(this))

        mViewModel.mReportBottle.observe(this, Observer {
            if (it.isSuccess) {
                toast("举报成功")
            } else {
                toast(it.message)
            }
        })

        //回复瓶子
        mViewModel.mRecordReplyBottle.observe(this, ReplyResultObserver(this))
        // 开通VIP
        mViewModel.mWXPurchaseContent.observe(this, PurchaseResultObserver(this))
        // 花钱购买VIP后通知
        Bus.observe<Int>("purchase_vip_success", this) {
            // Repeats the first-load request for the current type, hiding mTvLast first unless the
            // user had already stepped on.
            initData()
        }
    }


    override fun initView() {

        // Lets long text scroll inside the maxLines limit that showBottleContent sets per
        // attachment type.
        requireView().findViewById<TextView>(R.id.bottle_content_tv).movementMethod = ScrollingMovementMethod.getInstance()

        //点击事件监听 视图初始化
        setOnclickNoRepeat(requireView().findViewById<ImageView>(R.id.close_btn), requireView().findViewById(R.id.report_btn),
                requireView().findViewById(R.id.next_btn), requireView().findViewById(R.id.replay_btn), requireView().findViewById(R.id.abandon_btn),
                requireView().findViewById(R.id.purchase_btn), requireView().findViewById(R.id.mTvLast)) {

            when (it.id) {
                R.id.close_btn -> {
                    // The listener learns whether the cabinet needs a refresh before the dialog is
                    // dismissed.
                    mOverDialogListener?.invoke(needRefreshCabinet)
                    dismiss()
                }
                // Both buttons move on only when a bottle is loaded; otherwise checkBottle shows a
                // toast.
                R.id.next_btn, R.id.abandon_btn -> checkBottle { nextBottle() }
                R.id.purchase_btn -> goToPurchase()
            }
        }
    }


    /**
     * Runs only if a bottle is loaded, and captures whatever is in the reply box at that moment.
     */
    fun huiying() {
        checkBottle {
            lastReplyContent = requireView().findViewById<BLEditText>(R.id.bottle_reply_et).text.toString()
        }
    }


    /**
     * Clears mLastBottleId when bId matches it, then shows mTvLast only for a non-zero id.
     * Example: with mLastBottleId 42, a call with 0 keeps 42 and shows the label, while a call
     * with 42 resets it to 0 and hides the label.
     */
    internal fun setLastShowState(bId: Int?) {
        if (bId != null && bId == mLastBottleId) {
            mLastBottleId = 0
        }
        val isHideState = mLastBottleId == 0
        if (!isHideState) {
            requireView().findViewById<BLTextView>(R.id.mTvLast).isVisible = true
        }
        if (isHideState) {
            requireView().findViewById<BLTextView>(R.id.mTvLast).isGone = true
        }
    }

    override fun initData() {

        // mLastBottleId starts at 0, so the first load hides mTvLast.
        setLastShowState(0)

        if (type == 0) {
            // -1 and the blank string mark missing arguments; either one ends in a toast and sends
            // no request.
            if (requireArguments().getInt("bId", -1) != -1 && !requireArguments().getString("bottleType", "").isNullOrBlank()) {
                val mBody = basePostBody()
                mBody["b_id"] = requireArguments().getInt("bId", -1)
                mBody["bottle_type"] = requireArguments().getString("bottleType")!!
                getBottleContent(mBody, true)
            } else {
                toast("数据异常")
            }
        } else {
            val mBody = basePostBody()
            mBody["is_attach"] = 1
            getBottleContent(mBody, false)
            // Random mode marks the cabinet for refresh up front, which also means the delete
            // callback never fires in this mode.
            needRefreshCabinet = true
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops the voice attachment so audio does not outlive the dialog, then clears Glide's
        // memory cache.
        requireView().findViewById<RecordPlayView>(R.id.bottle_voice_attachment_play_view).stopPlay()
        Glide.get(requireContext()).clearMemory()
    }


    internal fun showBottleContent(bottle: BottleContentEntity) {

        val readBody = basePostBody()
        // The id comes from currentBottle, not from the bottle parameter, so a null currentBottle
        // throws here.
        readBody["bottle_id"] = currentBottle!!.bottle_id
        readBody.sign()
        mViewModel.readBottle(readBody)
        // 显示举报按钮
        requireView().findViewById<TextView>(R.id.report_btn).visible()
        // 瓶子内容
        requireView().findViewById<TextView>(R.id.bottle_content_tv).text = bottle.content
        // 显示用户性别
        Glide.with(this)
                .load(UserInfoEntity.genderTagIcon(bottle.gender_str))
                .into(requireView().findViewById<ImageView>(R.id.user_gender_iv))
        // 显示用户的描述
        requireView().findViewById<TextView>(R.id.user_des_tv).text = bottle.user_des
        // 显示瓶子的类型
        requireView().findViewById<AliTtfTextView>(R.id.bottle_type_tv).text = bottle.bottle_type_name
        // 显示瓶子编号
        requireView().findViewById<AliTtfTextView>(R.id.bottle_index_tv).text = "No." + bottle.bottle_num
        // 显示瓶子创建时间
        requireView().findViewById<TextView>(R.id.bottle_time_tv).text = bottle.bottle_create_time
        // 显示回复框
        requireView().findViewById<BLEditText>(R.id.bottle_reply_et).hint =
                if (bottle.reply_edit_placehold.isNullOrEmpty()) "输入你想对Ta说的话" else bottle.reply_edit_placehold
        //是否禁用回复编辑框 0-否 1-是
        requireView().findViewById<BLEditText>(R.id.bottle_reply_et).isFocusable = bottle.disable_reply_edit == 0
        // disable_reply_edit 1 makes the box unfocusable by both touch and keys, so it cannot be
        // typed into.
        requireView().findViewById<BLEditText>(R.id.bottle_reply_et).isFocusableInTouchMode = bottle.disable_reply_edit == 0

        //清掉上次的回复
        requireView().findViewById<BLEditText>(R.id.bottle_reply_et).setText(null)

        // 设置回复按钮显示的文字
        requireView().findViewById<BLTextView>(R.id.replay_btn).text = "回应"

        // The text gets fewer lines when an attachment takes space: 10 with none, 5 with photos
        // and 8 with voice.
        var contentLines = 10

        // 显示瓶中携带的附件
        requireView().findViewById<ImagesRecyclerView>(R.id.bottle_photo_attachment_rv).gone()

        // Both attachment views are hidden and playback is stopped first, so a bottle with a
        // different attachment, or none, does not keep the previous one.
        requireView().findViewById<RecordPlayView>(R.id.bottle_voice_attachment_play_view).gone()

        requireView().findViewById<RecordPlayView>(R.id.bottle_voice_attachment_play_view).stopPlay()

        when (bottle.content_extra_type) {
            BottleExtraType.PHOTO.typeName() -> {
                requireView().findViewById<ImagesRecyclerView>(R.id.bottle_photo_attachment_rv).visible()
                requireView().findViewById<ImagesRecyclerView>(R.id.bottle_photo_attachment_rv).images = bottle.images
                // A can_see above 0 opens the full-screen viewer at the tapped index; otherwise
                // the block tip is shown as a toast.
                requireView().findViewById<ImagesRecyclerView>(R.id.bottle_photo_attachment_rv).onImageClick = { index ->
                    if (bottle.can_see > 0) {
                        ImageViewerHelper.showImages(requireContext(), bottle.images, index, false)
                    } else {
                        toast(bottle.block_see_tips)
                    }
                }
                contentLines = 5
            }
            BottleExtraType.VOICE.typeName() -> {
                requireView().findViewById<RecordPlayView>(R.id.bottle_voice_attachment_play_view).visible()
                requireView().findViewById<RecordPlayView>(R.id.bottle_voice_attachment_play_view).setDuration(bottle.voice_sec)
                requireView().findViewById<RecordPlayView>(R.id.bottle_voice_attachment_play_view).setOnClickListener {
                    // The clip is played only on tap, not when the bottle appears.
                    requireView().findViewById<RecordPlayView>(R.id.bottle_voice_attachment_play_view).play(bottle.voice)
                }
                contentLines = 8
            }
        }

        requireView().findViewById<TextView>(R.id.bottle_content_tv).maxLines = contentLines



        // Interaction types not listed keep the "回应" label set above.
        when (bottle.interaction_type) {
            BottleGameType.EXCHANGE_PHOTO.typeName(), BottleGameType.EXCHANGE_VOICE.typeName(), BottleGameType.EXCHANGE_SECRET.typeName() -> {
                // 设置回复按钮显示的文字
                requireView().findViewById<BLTextView>(R.id.replay_btn).text = "交换"
            }

            BottleGameType.SHELL.typeName() -> {
                // 设置回复按钮显示的文字
                requireView().findViewById<BLTextView>(R.id.replay_btn).text = bottle.price_des
            }
        }




        // need_vip 1 covers the content with the VIP mask and swaps the normal buttons for the
        // purchase layout; the abandon button is shown only when vip_bottle is 1.
        if (bottle.need_vip == 1) {
            requireView().findViewById<ImageView>(R.id.vip_mask_iv).visible()
            requireView().findViewById<TextView>(R.id.vip_mask_tv).visible()
            requireView().findViewById<TextView>(R.id.vip_mask_tv).text = bottle.vip_des
            requireView().findViewById<LinearLayout>(R.id.need_vip_btn_layout).visible()
            requireView().findViewById<LinearLayout>(R.id.common_btn_layout).gone()
            requireView().findViewById<TextView>(R.id.purchase_des_tv).text = bottle.vip_promotion_des
            if (bottle.vip_bottle == 1) {
                requireView().findViewById<BLTextView>(R.id.abandon_btn).visible()
            } else {
                requireView().findViewById<BLTextView>(R.id.abandon_btn).gone()
            }
        } else {
            requireView().findViewById<ImageView>(R.id.vip_mask_iv).gone()
            requireView().findViewById<TextView>(R.id.vip_mask_tv).gone()
            requireView().findViewById<TextView>(R.id.vip_mask_tv).text = ""
            requireView().findViewById<LinearLayout>(R.id.need_vip_btn_layout).gone()
            requireView().findViewById<LinearLayout>(R.id.common_btn_layout).visible()
            // Fires only for the first bottle opened from the cabinet, that is type 0 before any
            // nextBottle; customCallback may be null, in which case nothing happens.
            if (type == 0 && !needRefreshCabinet) {
                customCallback?.callback(DELETE_ITEM_IN_WINE_CABINET, null)
            }
        }
    }


    internal fun nextBottle() {
        // A null currentBottle records 0, so mTvLast stays hidden.
        this.mLastBottleId = currentBottle?.bottle_id ?: 0
        needRefreshCabinet = true
        // Neither branch sends bottle_id because isBottle is false: random mode asks again with
        // is_attach, and cabinet mode asks for the next bottle with is_next.
        if (type != 0) {
            val mBody = basePostBody()
            mBody["is_attach"] = 1
            getBottleContent(mBody, false)
        } else {
            val mBody = basePostBody()
            mBody["is_next"] = 1
            getBottleContent(mBody, false)
        }
    }

    internal fun getBottleContent(mBody: HashMap<String, Any>, isBottle: Boolean = true) {
        // Report stays hidden while a request is pending, and showBottleContent shows it again.
        requireView().findViewById<TextView>(R.id.report_btn).gone()
        if (isBottle) {
            mBody["bottle_id"] = requireArguments().getLong("bottle_id")
        }
        // The body is signed only after every field, including bottle_id, has been added.
        mBody.sign()
        mViewModel.getBottleContent(mBody)
    }


    override fun layoutId(): Int {
        return R.layout.dialog_bottle_content
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * Returns false; close_btn is the path shown here that calls mOverDialogListener before
     * dismissing.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    internal var mOverDialogListener: ((Boolean) -> Unit)? = null


    /**
     * Returns the dialog so the call can be chained after newInstance.
     */
    fun setOverDialogListener(listener: (Boolean) -> Unit): BottleContentDialog {
        mOverDialogListener = listener
        return this
    }


    private fun goToPurchase() {
        val activity = activity
        // With no attached activity nothing starts; vipSource marks this screen as the origin of
        // the purchase.
        activity?.startActivity(Intent(activity, VipPurchaseActivity::class.java).putExtras("vipSource" to "vip_bottle"))
    }

    // 判断瓶子的数据是否正常
    internal fun checkBottle(block: () -> Unit) {
        // A null bottle shows a toast and the block is skipped.
        if (currentBottle.isNull()) {
            toast("数据异常,无法执行操作")
        } else {
            block.invoke()
        }

    }


}
