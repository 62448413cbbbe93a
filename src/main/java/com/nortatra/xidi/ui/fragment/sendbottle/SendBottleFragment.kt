/*
 * Lets the user compose and send a bottle: text content, plus photos or a voice recording when the
 * bottle config asks for them, and for the SHELL interaction type a price and WeChat number picked
 * in a dialog. The config comes in as a Parcelable argument. initData reads it, then
 * showSendBottleUI lays out the matching controls. The send buttons call onClickSendBottle, which
 * validates, then runs the price dialog, voice upload and photo upload one at a time. After each
 * async step it calls itself again, until sendBottleRequest posts a signed map to the view model.
 * registerVMObserve shows the outcome and finishes the host activity on success.
 */
package com.nortatra.xidi.ui.fragment.sendbottle

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.draggable.library.extension.ImageViewerHelper
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMFragment
import com.nortatra.xidi.entity.wine.BottleExtraType
import com.nortatra.xidi.entity.wine.BottleGameType
import com.nortatra.xidi.entity.wine.BottleType
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.network.AliOSSUploadScene
import com.nortatra.xidi.network.FileUploader
import com.nortatra.xidi.ui.activity.bottle.PutBottleActivity
import com.nortatra.xidi.ui.dialog.PricePickerDialog
import com.nortatra.xidi.ui.dialog.RecordAudioDialog
import com.nortatra.xidi.ui.dialog.RecordInfo
import com.nortatra.xidi.utils.FileUtil
import com.nortatra.xidi.utils.UpdateImagUtils
import com.nortatra.xidi.viewmodel.CabinetViewModel
import com.nortatra.xidi.widget.ImagesRecyclerView
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.nortatra.xidi.widget.RecordPlayView
import com.nortatra.xidi.widget.alittfview.AliTtfTextView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.noober.background.view.BLEditText
import com.noober.background.view.BLFrameLayout
import com.noober.background.view.BLTextView
import com.wuyr.activitymessenger.finish

class SendBottleFragment : BaseVMFragment<CabinetViewModel>() {
    /**
     * Null until initData reads the argument. Later methods either check it or force-unwrap it
     * after an earlier null check.
     */
    private var bottleConfig: BottleType? = null
    /**
     * Chosen price, where 0 means none picked yet. Together with weChat it decides whether
     * onClickSendBottle opens the price dialog again.
     */
    private var price = 0
    /**
     * Kept so the dialog's own pick callback can dismiss it and drop the reference before sending
     * resumes.
     */
    private var pricePickerDialog:PricePickerDialog? = null
    companion object{
        /**
         * The reified T lets a subclass be built through its no-arg constructor by reflection. The
         * "bottleConfig" key must match the key read in initData.
         */
        inline fun <reified T:SendBottleFragment> getInstance(data: BottleType):T {
            val instance = T::class.java.newInstance()
            instance.arguments = Bundle().apply {
                putParcelable("bottleConfig", data)
            }
            return instance
        }
    }


    fun getBottleConfig():BottleType?{
        return bottleConfig
    }


    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Calls requireView, so it must run after the view exists. With a null config it leaves the
     * layout unchanged.
     */
    fun showSendBottleUI() {
        getBottleConfig()?.let {config->
            if (!config.send_content_tip.isNullOrBlank()){
                requireView().findViewById<BLEditText>(R.id.bottle_content_et).hint = config.send_content_tip
            }
            Glide.with(this).load(config.bottle_type_img).into(requireView().findViewById<ImageView>(R.id.bottle_type_iv))
            requireView().findViewById<TextView>(R.id.bottle_type_tv).text = config.bottle_type_name
            requireView().findViewById<AliTtfTextView>(R.id.bottle_edit_type_tv).text = config.bottle_type_name
            requireView().findViewById<AliTtfTextView>(R.id.bottle_index_tv).text = "No.${config.bottle_next_num}"
            // This fixed notice replaces any hint set just above, so the configured tip is applied
            // again below and wins whenever it is non-blank.
            requireView().findViewById<BLEditText>(R.id.bottle_content_et).hint = """「放瓶子须知」\n\n1.你放置的瓶子7日后会自动消失\n2.瓶子被超过5人举报，也会自动消失\n3.瓶子内如果包含违规违规内容，轻则被警告，重则会被封号（人工巡查）"""
            if (!config.send_content_tip.isNullOrBlank()){
                requireView().findViewById<BLEditText>(R.id.bottle_content_et).hint = config.send_content_tip
            }



            // The put button is the default. SHELL bottles swap it for the next-step button, and
            // both buttons lead to onClickSendBottle.
            requireView().findViewById<BLFrameLayout>(R.id.put_bottle_btn).visible()
            requireView().findViewById<BLTextView>(R.id.put_bottle_next_step_tv).gone()
            if(config.interaction_type == BottleGameType.SHELL.typeName()){
                //买酒瓶子
                requireView().findViewById<BLTextView>(R.id.put_bottle_next_step_tv).visible()
                requireView().findViewById<BLFrameLayout>(R.id.put_bottle_btn).gone()
            }

            if(config.content_extra_type == BottleExtraType.PHOTO.typeName()){
                requireView().findViewById<LinearLayout>(R.id.put_bottle_attachment_photo).visible()
                // When another photo fits, the list starts with the add tile, so index 0 is the
                // add action only in that case.
                requireView().findViewById<ImagesRecyclerView>(R.id.bottle_images_rv).images = shouldShowImages()
                requireView().findViewById<ImagesRecyclerView>(R.id.bottle_images_rv).onImageClick = {

                    if(canAddPhoto() && it == 0){
                        //选择图片
                        val maxSelect = config.content_max_image_num - images.size
                        UpdateImagUtils.update(requireActivity(), maxSelect,object :OnResultCallbackListener<LocalMedia>{
                            override fun onResult(result: MutableList<LocalMedia>) {
                                if(result.size <=0){
                                    return
                                }
                                val selectImages = mutableListOf<String>()
                                result.forEach {
                                    // Takes androidQToPath on Android Q and later, and the
                                    // compressed path otherwise.
                                    selectImages.add(if (SdkVersionUtils.checkedAndroid_Q()) it.androidQToPath else it.compressPath)
                                }

                                images.addAll(selectImages)
                                // The photo set changed, so the next send uploads it again.
                                imageURLs = listOf()
                                refreshImageRecycleView()
                            }

                            override fun onCancel() {
                            }
                        })
                    }
                    else {
                        // Drops the add tile from the index, e.g. clicking item 2 with the tile
                        // shown opens images[1].
                        var position = it
                        if (canAddPhoto()) {
                            position -= 1
                        }
                        ImageViewerHelper.showImages(requireContext(), images, position, false)
                    }
                }

            }else{
                if (config.content_extra_type == BottleExtraType.VOICE.typeName()){
                    requireView().findViewById<LinearLayout>(R.id.put_bottle_attachment_voice).visible()
                }
            }
        }

    }

    val images = mutableListOf<String>()
    /**
     * False with no config, so no add tile is offered then.
     */
    fun canAddPhoto():Boolean{
        return if (getBottleConfig() != null){
            images.size < getBottleConfig()!!.content_max_image_num
        }else{
            false
        }
    }

    fun refreshImageRecycleView(){
        requireView().findViewById<ImagesRecyclerView>(R.id.bottle_images_rv).images = shouldShowImages()
    }

    /**
     * Returns a mixed list: a drawable resource Int for the add tile followed by path Strings. At
     * the maximum it returns the images list itself.
     */
    private fun shouldShowImages():List<Any>{
        return if(canAddPhoto()){
            mutableListOf<Any>(R.drawable.sel_photo_add_icon).apply {
                addAll(images)
            }
        }
        else{
            images
        }
    }

    override fun initData() {
        // On a missing argument it only toasts, and showSendBottleUI then does nothing.
        bottleConfig = requireArguments().getParcelable<BottleType>("bottleConfig")
        if(bottleConfig == null){
            toast("数据异常")
        }
        showSendBottleUI()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_send_bottle
    }

    override fun registerVMObserve() {
        // Observes with the fragment as lifecycle owner. Success toasts and finishes the activity
        // with an empty Intent, and failure toasts the server message.
        mViewModel.mSendBottle.observe(this, Observer{
            it.parseResult({
                toast("瓶子放置成功")
                activity?.finish(Intent())
            }, { msg, _ ->
                toast(msg)
            })
        })
    }

    override fun onViewClick() {
        // All six views share one handler and are told apart by id.
        arrayOf<View>(requireView().findViewById<LinearLayout>(R.id.bottle_title_layout),requireView().findViewById<BLFrameLayout>(R.id.put_bottle_btn),
            requireView().findViewById<BLTextView>(R.id.add_record_btn),requireView().findViewById<RecordPlayView>(R.id.record_play_view),requireView().findViewById<ImageView>(R.id.delete_btn),requireView().findViewById<BLTextView>(R.id.put_bottle_next_step_tv)).setOnclickNoRepeat {
            when(it.id){
                R.id.put_bottle_btn,R.id.put_bottle_next_step_tv->{
                    onClickSendBottle()
                }
                R.id.delete_btn->{
                    // Clearing both recordInfo and voiceURL means the next send needs a new
                    // recording and a new upload. Playback stops before the player is hidden.
                    recordInfo = null
                    requireView().findViewById<RecordPlayView>(R.id.record_play_view).stopPlay()
                    requireView().findViewById<BLTextView>(R.id.add_record_btn).visible()
                    requireView().findViewById<TextView>(R.id.add_record_tips_tv).visible()
                    requireView().findViewById<RecordPlayView>(R.id.record_play_view).gone()
                    requireView().findViewById<ImageView>(R.id.delete_btn).gone()
                    voiceURL = null
                }
                R.id.record_play_view->{
                     if(recordInfo == null){
                         toast("数据异常,请重新录音")
                         return@setOnclickNoRepeat
                     }
                    requireView().findViewById<RecordPlayView>(R.id.record_play_view).play(recordInfo?.path)
                }
                R.id.add_record_btn->{
                    //录音
                    RecordAudioDialog.newInstance().setCustomCallback(object : NoLeakDialogFragment.CustomCallback{
                        override fun callback(flag: Int, obj: Any?) {
                            obj?.let {
                                recordInfo = obj as RecordInfo
                                requireView().findViewById<BLTextView>(R.id.add_record_btn).gone()
                                requireView().findViewById<TextView>(R.id.add_record_tips_tv).gone()
                                requireView().findViewById<RecordPlayView>(R.id.record_play_view).visible()
                                requireView().findViewById<RecordPlayView>(R.id.record_play_view).setDuration(obj.duration)
                                requireView().findViewById<ImageView>(R.id.delete_btn).visible()
                            }
                        }
                    }).show(parentFragmentManager,"")
                }
                R.id.bottle_title_layout->{
                    showSelectBottleType()
                }
            }
        }
    }

    private fun sendBottleRequest(){
        if(bottleConfig == null){
            toast("数据异常,无法发送")
            return
        }
        // Without a recording, voice is sent as an empty string and voice_sec as 0. images is the
        // uploaded URL list, which stays empty for non-photo bottles.
        val map = basePostBody()
        bottleConfig?.let {
            map["bottle_group_type"] = it.group_type
            map["bottle_type"] = it.bottle_type
        }

        map["content"] = "${requireView().findViewById<BLEditText>(R.id.bottle_content_et).text}"
        map["voice"] = voiceURL ?: ""
        map["voice_sec"] = recordInfo?.duration ?: 0
        map["images"] = imageURLs
        map["price"] = price
        map["wx_num"] = weChat
        // sign runs only after every field has been put, so it sees the complete map.
        map.sign()
        mViewModel.sendBottle(map)
    }

    /**
     * The local recording, with its path and duration. Sending requires it for voice bottles.
     */
    private var recordInfo: RecordInfo? = null
    /**
     * Uploaded voice URL, null until an upload succeeds. A non-null value lets onClickSendBottle
     * skip the upload.
     */
    private var voiceURL: String? = null
    private var weChat = ""
    /**
     * Each call moves as far as it can, then either stops on a toast or waits on an async step
     * whose callback calls it again. Finished steps are skipped because their state is already
     * set. Example: a photo bottle with 2 images and a minimum of 1 uploads on the first call, the
     * callback stores imageURLs and calls again, and the second call reaches sendBottleRequest.
     */
    fun onClickSendBottle(){
        if(bottleConfig == null){
            toast("数据异常")
            return
        }
        val voiceType = bottleConfig!!.content_extra_type == BottleExtraType.VOICE.typeName()
        val photoType =  bottleConfig!!.content_extra_type == BottleExtraType.PHOTO.typeName()
        val isBuyWineBottle =  bottleConfig!!.interaction_type == BottleGameType.SHELL.typeName()

        // These checks run on every call, including the re-entries after uploads.
        if(requireView().findViewById<BLEditText>(R.id.bottle_content_et).text.isNullOrBlank()){
            toast("请填写瓶子内容")
            return
        }
        if(photoType){
            if(images.size < bottleConfig!!.content_min_image_num){
                toast("请至少选择${bottleConfig!!.content_min_image_num}张图片")
                return
            }
        }
        if(voiceType){
            if(recordInfo == null){
                toast("请填写录音")
                return
            }
        }

        // The dialog opens only for SHELL bottles that have neither a WeChat number nor a positive
        // price. After a pick, price or weChat is set, so the re-entry skips it.
        var showDialog = isBuyWineBottle
        if(showDialog) {
            if(!weChat.isNullOrBlank() || price > 0 ){
                showDialog = false
            }
        }

        if(showDialog){
            // Labels follow the order of prices, so the index the dialog returns maps back to
            // prices[index].
            val prices = bottleConfig!!.prices.map {
                "${it}酒币"
            }
            pricePickerDialog =  PricePickerDialog(prices,bottleConfig!!.wx_tips){ weChat, index ->
                this@SendBottleFragment.weChat = weChat
                price = bottleConfig!!.prices[index].toInt()
                pricePickerDialog?.let {
                    it.dismiss()
                }
                pricePickerDialog = null
                onClickSendBottle()
            }
            pricePickerDialog!!.show(parentFragmentManager,"")
            return
        }

        // A loading indicator covers the upload. An empty or null result leaves voiceURL null, so
        // pressing send again retries.
        if(voiceType && voiceURL == null){
            // Dismissed in the upload callback, which runs off the main thread, so the failure
            // toast goes through the context. A failed upload can be sent again.
            showLoading(false)
            FileUploader.upload(this, AliOSSUploadScene.BOTTLE_VOICE, listOf<String>(recordInfo!!.path)){
                dismissLoading()
                if(it.isNullOrEmpty()) requireContext().toast("上传失败, 请重试")
                if(!it.isNullOrEmpty()){
                    // The local recording file is deleted once its URL is stored. recordInfo stays
                    // set for its duration and the validation check.
                    FileUtil.deleteFile(recordInfo!!.path)
                    voiceURL = it[0]
                    onClickSendBottle()
                }
            }
            return
        }
        if(photoType){
            // Selecting new photos resets this list to empty, which forces the whole set to be
            // uploaded again.
            if(imageURLs.isNullOrEmpty()){
                showLoading(false)
                FileUploader.upload(this, AliOSSUploadScene.BOTTLE_PHOTO, images){
                    dismissLoading()
                    if(it.isNullOrEmpty()) requireContext().toast("上传失败, 请重试")
                    if(!it.isNullOrEmpty()){
                        imageURLs = it
                        onClickSendBottle()
                    }
                }
                return
            }
        }
        sendBottleRequest()
    }

    /**
     * URLs of the uploaded photos, in the order the uploader returns them.
     */
    private var imageURLs = listOf<String>()


    /**
     * Only works inside PutBottleActivity. Under any other host, a tap on the title does nothing.
     */
    fun showSelectBottleType(){
        if(activity is PutBottleActivity){
            (activity as PutBottleActivity).showOrHideBottleTypeSelectUi(true)
        }
    }
}
