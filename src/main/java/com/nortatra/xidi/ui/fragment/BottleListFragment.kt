/*
 * Shows one user's bottles in a paged list, lets that user delete them and lets others reply to,
 * exchange with or pay for a bottle. initView loads page 1, load-more raises page, and the
 * mBottleList observer replaces or appends rows depending on whether page is 1. A reply click
 * stores the bottle, its edit box and the typed text in fields, then asks the view model for
 * getContent. That observer calls huiying, which acts by interaction type: it uploads a chosen
 * photo or a recorded voice, sends a plain reply, or for SHELL requests a WeChat payment. The
 * mRecordReplyBottle and mWXPurchaseContent observers then read currentBottle to clear the box or
 * open a chat.
 */
package com.nortatra.xidi.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draggable.library.extension.ImageViewerHelper
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMFragment
import com.nortatra.xidi.entity.wine.BottleContentEntity
import com.nortatra.xidi.entity.wine.BottleExtraType
import com.nortatra.xidi.entity.wine.BottleGameType
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.commonEmptyView
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.network.AliOSSUploadScene
import com.nortatra.xidi.network.FileUploader
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.RecordAudioDialog
import com.nortatra.xidi.ui.dialog.RecordInfo
import com.nortatra.xidi.utils.PayService
import com.nortatra.xidi.utils.UpdateImagUtils
import com.nortatra.xidi.viewmodel.HpUserHomeViewModel
import com.nortatra.xidi.widget.ImagesRecyclerView
import com.nortatra.xidi.widget.RecordPlayView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.wuyr.activitymessenger.putExtras

class BottleListFragment() : BaseVMFragment<HpUserHomeViewModel>() {
    /**
     * 1-based page of the list last requested. The mBottleList observer reads it to choose between
     * replacing rows (1) and appending them (above 1), so it must be set before each getBottleList
     * call.
     */
    var page: Int = 1;
    // Kept in the arguments, so the system re-creates the fragment with it.
    val userId: String get() = arguments?.getString("userId") ?: ""

    /**
     * The no-argument primary constructor stays for system re-creation; this one only fills the
     * arguments that userId reads.
     */
    constructor(userId: String) : this() {
        arguments = Bundle().apply { putString("userId", userId) }
    }

    /**
     * Each bound row is filled by convert, which delegates media, buttons and VIP views to
     * showBottleContent.
     */
    private val bottleListAdapter = object :
        BaseQuickAdapter<BottleContentEntity, BaseViewHolder>(R.layout.item_bottle_list, null) {
        override fun convert(helper: BaseViewHolder, item: BottleContentEntity) {
            val genderIv = helper.getView<ImageView>(R.id.iv_gender);
            // Unknown gender strings fall back to the same icon as "CD" in getGenderIcon.
            genderIv.setImageResource(getGenderIcon(item.gender_str))
            helper.setText(R.id.tv_content, item.content);
            helper.setText(R.id.tv_time, item.bottle_create_time)
            helper.setText(R.id.tv_title, item.user_des);
            helper.setText(R.id.tv_jh, item.bottle_type_name)
            // The tag shows only for the exact value "good"; any other value, null included, hides
            // it.
            helper.setVisible(R.id.tv_good, item.user_operation_tag == "good");
            showBottleContent(item, helper)
        }
    };

    @SuppressLint("SetTextI18n")
    private fun showBottleContent(bottle: BottleContentEntity, holder: BaseViewHolder) {
        val images = holder.getView<ImagesRecyclerView>(R.id.rv_images)
        val bottlePlayView = holder.getView<RecordPlayView>(R.id.bottle_play)
        val needVip = holder.getView<ImageView>(R.id.needVip)
        val vipDiscount = holder.getView<TextView>(R.id.vipDiscount)
        val tvDel = holder.getView<TextView>(R.id.tv_del)
        val tvVipPromotionLayout = holder.getView<LinearLayout>(R.id.ll_vip_promotion)
        val tvVipPromotionDes = holder.getView<TextView>(R.id.tv_vip_promotion_des)
        val bottleForm = holder.getView<TextView>(R.id.bottle_form)
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        val bottleReplyet = holder.getView<BLEditText>(R.id.bottle_replyet)
        val replayBtn = holder.getView<BLTextView>(R.id.replay_btn)

        // userId is the owner of the listed bottles, not a bottle's author, so the delete button
        // shows on every row only when viewing your own list.
        if (UserInfoManger.getInstance().isMe(userId)) {
            tvDel.isVisible = true
        } else {
            tvDel.isVisible = false
        }
        // A successful delete is handled by the mDelBottle observer, which reloads from page 1.
        tvDel.setOnClickListener {
            mViewModel.let {
                val json = basePostBody()
                json["bottle_id"] = bottle.bottle_id
                it.delBottle(json)
            }
        }

        // The bottle, its edit box and the typed text are stored before getContent. The
        // mChatGetContentLiveData observer then calls huiying(), which reads currentBottle and
        // lastReplyContent. Those fields must be set first.
        replayBtn.setOnClickListener {
            if (UserInfoManger.getInstance().isMe(userId)) {
                toast("不可回复自己的瓶子哦")
                return@setOnClickListener
            }
            currentBottle = bottle
            editText = bottleReplyet;
            lastReplyContent = bottleReplyet.text.toString()
            mViewModel.let {
                val json = basePostBody()
                // The request carries the list owner's id, not the bottle id; the bottle itself is
                // taken from currentBottle later.
                json["uid"] = userId.toInt()
                it.getContent(json)
            }
        }
        // Opens the VIP purchase screen with vipSource "vip_bottle"; nothing happens if the
        // fragment is detached.
        holder.getView<FrameLayout>(R.id.fl_open_vip).setOnClickListener {
            val pairs = arrayOf("vipSource" to "vip_bottle")
            activity?.let {
                it.startActivity(
                    Intent(
                        it, VipPurchaseActivity::class.java
                    ).putExtras(*pairs)
                )
            }
        }
        // A null or empty placeholder from the bottle falls back to the built-in hint.
        bottleReplyet.hint =
            if (bottle.reply_edit_placehold?.isNotEmpty() == true) bottle.reply_edit_placehold else "输入你想对Ta说的话"
        // Only disable_reply_edit == 0 keeps the box editable; any other value blocks focus in
        // both modes.
        bottleReplyet.isFocusable = bottle.disable_reply_edit == 0
        bottleReplyet.isFocusableInTouchMode = bottle.disable_reply_edit == 0
        // Clears text typed into this recycled box for an earlier bottle.
        bottleReplyet.setText(null)


        // Both media views start hidden and any playback is stopped, then at most one is shown by
        // content_extra_type.
        images.gone()
        bottlePlayView.gone()
        bottlePlayView.stopPlay()
        if (bottle.content_extra_type == BottleExtraType.PHOTO.typeName()) {
            images.visible()
            // With null images the grid is shown but keeps its previous images and click handler.
            if (bottle.images != null) {
                images.images = bottle.images
                images.onImageClick = {
                    if (bottle.can_see > 0) {
                        ImageViewerHelper.showImages(requireContext(), bottle.images, it, false)
                    } else {
                        toast(bottle.block_see_tips)
                    }
                }
            }
        } else if (bottle.content_extra_type == BottleExtraType.VOICE.typeName()) {
            bottlePlayView.visible()
            // Playback starts only on tap, and the stopPlay call above ends it when the row is
            // rebound.
            bottlePlayView.setDuration(bottle.voice_sec)
            bottlePlayView.setOnClickListener {
                bottlePlayView.play(bottle.voice)
            }
        }
        // All three exchange types label the button "交换". SHELL shows the bottle's price_des,
        // and every other type the plain "回应".
        if (bottle.interaction_type == BottleGameType.EXCHANGE_PHOTO.typeName() || bottle.interaction_type == BottleGameType.EXCHANGE_VOICE.typeName() || bottle.interaction_type == BottleGameType.EXCHANGE_SECRET.typeName()) {
            replayBtn.text = "交换"
        } else if (bottle.interaction_type == BottleGameType.SHELL.typeName()) {
            replayBtn.text = bottle.price_des
        } else {
            replayBtn.text = "回应"
        }
        // Only need_vip == 1 shows the VIP icon, discount text and promotion row; every other
        // value hides them.
        if (bottle.need_vip == 1) {
            needVip.visible()
            vipDiscount.visible()
            vipDiscount.text = bottle.vip_des
            tvVipPromotionLayout.visible()
            tvVipPromotionDes.text = bottle.vip_promotion_des
        } else {
            needVip.gone()
            vipDiscount.gone()
            // The promotion text is not cleared here because its whole layout is hidden.
            vipDiscount.text = ""
            tvVipPromotionLayout.gone()
        }
    }

    /**
     * Four observers share the fragment's fields: list data uses page, while reply, content and
     * payment results use currentBottle and editText.
     */
    override fun registerVMObserve() {
        mViewModel.mBottleList.observe(viewLifecycleOwner) {
            // Both spinners are stopped first, since the same result arrives after refresh and
            // after load-more.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            try {
                if (page == 1) {
                    // An empty first page clears the rows so the empty view shows. An empty later
                    // page changes nothing, and page stays raised.
                    if (it.data!!.list.size == 0) {
                        bottleListAdapter.data.clear()
                        bottleListAdapter.notifyDataSetChanged()
                        return@observe
                    }
                    bottleListAdapter.setNewInstance(it.data!!.list.toMutableList()); //刷新赋值
                } else {
                    bottleListAdapter.addData(it.data!!.list.toMutableList());
                }
            } catch (e: Exception) {
                if (page == 1) {
                    bottleListAdapter.data.clear()
                    bottleListAdapter.notifyDataSetChanged()
                }

            }
        }

        // Success here is the step that starts huiying; a failed check only shows the message and
        // sends nothing.
        mViewModel.mChatGetContentLiveData.observe(this) {
            if (it.isSuccess) {
                huiying()
            } else {
                toast(it.message)
            }

        }
        // Whatever the delete result, the list restarts at page 1, so the observer replaces rows
        // instead of appending.
        mViewModel.mDelBottle.observe(this) {
            page = 1
            val json = basePostBody()
            json["page"] = page
            json["user_id"] = userId.toInt()
            mViewModel.getBottleList(json)
        }
        mViewModel.mRecordReplyBottle.observe(this) {
            if (it.isSuccess) {//回复成功
                val currentValue = currentBottle!!
                // For the three exchange types the chat with the bottle's owner opens 800 ms after
                // success, under a loading indicator. Other types only clear the reply box.
                if (currentValue.interaction_type == BottleGameType.EXCHANGE_PHOTO.typeName() || currentValue.interaction_type == BottleGameType.EXCHANGE_VOICE.typeName() || currentValue.interaction_type == BottleGameType.EXCHANGE_SECRET.typeName()) {
                    showLoading(true)
                    requireView().findViewById<BLTextView>(R.id.replay_btn).postDelayed({
                        dismissLoading()
                        PonyIMManger.getInstance().startChat(currentBottle!!.im_user_id, false)
                        toast("彼此交换成功，请查收")
                    }, 800)
                } else {
                    editText?.setText("")
                    toast("回应成功")
                }
            } else {
                toast(it.message)
            }
        }
        mViewModel.mWXPurchaseContent.observe(this) {
            // parseResult takes a success handler and an error handler; the error handler only
            // shows errorMsg.
            it.parseResult({ purchaseContent ->
                if (purchaseContent.isNull()) {
                    toast("数据异常,无法支付")
                    return@parseResult
                }
                showLoading(true)
                // The payment callback hides the loading. Only on success does it open a chat with
                // the bottle's owner, so SHELL never sends recordReplyBottle from this fragment.
                PayService.getInstance()
                    .startWXPay(purchaseContent!!.trade_no, PayReq().apply {
                        appId = "YOUR_WECHAT_APP_ID"
                        partnerId = purchaseContent.partnerId
                        prepayId = purchaseContent.prepayId
                        packageValue = purchaseContent.`package`
                        nonceStr = purchaseContent.nonceStr
                        timeStamp = purchaseContent.timeStamp
                        sign = purchaseContent.sign
                    }, this@BottleListFragment) { success, msg ->
                        dismissLoading()
                        if (!success) {
                            toast(msg)
                            return@startWXPay
                        }
                        PonyIMManger.getInstance()
                            .startChat(currentBottle!!.im_user_id, false)
                    }
            }, { errorMsg, errorCode ->
                toast(errorMsg)
            })

        }
    }

    /**
     * The branches send the reply through the local sendReply below; they do not restart this
     * flow.
     */
    fun huiying() {
        // These locals are captured by sendReply and read when it runs, so a branch sets them
        // before calling it. A plain reply sends "" for both URLs and 0 seconds.
        var imageURL: String? = null
        var voiceURL: String? = null
        var voiceSec = 0
        val sendReply = {
            val json = basePostBody()
            json["bottle_id"] = currentBottle!!.bottle_id
            json["reply_content"] = lastReplyContent
            json["image_url"] = imageURL ?: ""
            json["voice_url"] = voiceURL ?: ""
            json["voice_sec"] = voiceSec
            sign(json)
            mViewModel.recordReplyBottle(json)
        }
        // The order of checks matters: EXCHANGE_PHOTO picks and uploads one image, EXCHANGE_VOICE
        // records and uploads audio, SHELL starts payment, and every other type replies with text
        // only.
        if (currentBottle!!.interaction_type == BottleGameType.EXCHANGE_PHOTO.typeName()) {
            UpdateImagUtils.update(
                requireActivity(), 1, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        // Cancelling or picking nothing sends no reply.
                        if (result.size <= 0) {
                            return
                        }
                        val listPath = ArrayList<String>(0)
                        result.forEach {
                            // On Android Q and above the picker's Q path is uploaded, below that
                            // the compressed file path.
                            if (SdkVersionUtils.checkedAndroid_Q()) {
                                listPath.add(it.getAndroidQToPath());
                            } else {
                                listPath.add(it.getCompressPath())
                            }
                        }
                        showLoading(false)
                        FileUploader.upload(
                            this@BottleListFragment,
                            AliOSSUploadScene.BOTTLE_PHOTO,
                            listPath
                        ) { urls ->
                            if (!urls.isNullOrEmpty()) {
                                // Only the first uploaded URL is sent as image_url.
                                imageURL = urls[0]
                                sendReply()
                            } else {
                                dismissLoading()
                                // The upload callback runs off the main thread, where only the
                                // context's toast can show.
                                requireContext().toast("上传失败, 请重试")
                            }
                        }
                    }

                    override fun onCancel() {

                    }
                })
        } else if (currentBottle!!.interaction_type == BottleGameType.EXCHANGE_VOICE.typeName()) {
            // The dialog result is cast to RecordInfo, and a null result sends nothing.
            RecordAudioDialog.newInstance().setCustomCallback { code, data ->
                val info = data as RecordInfo?;
                if (data != null) {
                    FileUploader.upload(
                        this@BottleListFragment,
                        AliOSSUploadScene.BOTTLE_VOICE,
                        listOf(info!!.path)
                    ) {
                        // A null URL list sends nothing. Otherwise the first URL and the
                        // recording's duration in seconds go into the reply.
                        it?.let {
                            voiceURL = it.first()
                            voiceSec = info.duration
                            sendReply()
                        }
                    }
                }
            }.show(parentFragmentManager, "");
        } else if (currentBottle!!.interaction_type == BottleGameType.SHELL.typeName()) {
            //贝壳购买，请求微信支付
            val json = basePostBody()
            // The id is prefixed, so bottle_id 42 becomes "sell_bottle_42". The mWXPurchaseContent
            // observer takes over from here.
            json["sell_bottle_id"] = "sell_bottle_" + currentBottle!!.bottle_id
            sign(json)
            mViewModel.getWXPurchaseContent(json)
        } else {
            sendReply()
        }
    }

    /**
     * The first page is requested as soon as the view is set up. Pull-to-refresh is then turned
     * off, so only load-more and the delete reload trigger later requests.
     */
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rcv_list).apply {
            layoutManager = LinearLayoutManager(requireContext());
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_list).adapter = bottleListAdapter;
        bottleListAdapter.setEmptyView(
            requireContext().commonEmptyView(
                requireView().findViewById(
                    R.id.rcv_list
                ), "暂无数据"
            )
        );
        var json = basePostBody()
        json["user_id"] = userId.toInt()
        json["page"] = page
        mViewModel.getBottleList(json);
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false);
    }

    fun getGenderIcon(genderStr: String): Int {
        return when (genderStr) {
            "CD" -> R.drawable.cd_tag
            "TS" -> R.drawable.ts_tag
            "ZN" -> R.drawable.zn_tag
            else -> R.drawable.cd_tag
        }
    }

    /**
     * Load-more raises page before building the request. After two load-mores page is 3, and the
     * observer appends that result.
     */
    override fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            page = page.plus(1);
            var json = basePostBody()
            json["page"] = page
            json["user_id"] = userId.toInt()
            mViewModel.getBottleList(json)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            setRefresh();
        }
    }

    /**
     * Resets to page 1, so the next result replaces all rows. It can be called directly, although
     * the refresh gesture is disabled.
     */
    fun setRefresh() {
        page = 1
        var json = basePostBody()
        json["page"] = page
        json["user_id"] = userId.toInt()
        mViewModel.getBottleList(json);
    }

    override fun layoutId(): Int = R.layout.fragment_bottle_list

    override fun onViewClick() {

    }


    /**
     * The three fields below hold the last reply click for the observers. A second click before
     * the first response arrives overwrites them, and later results then use the newer bottle.
     */
    var lastReplyContent: String = ""
    var editText: BLEditText? = null;
    var currentBottle: BottleContentEntity? = null

    companion object {
        /**
         * Same as calling the userId constructor; the id ends up in the arguments.
         */
        fun newInstance(userId: String): BottleListFragment = BottleListFragment(userId)
    }
}
