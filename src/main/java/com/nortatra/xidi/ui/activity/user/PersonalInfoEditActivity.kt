/*
 * Lets the signed-in user edit profile fields: avatar, cover image, nickname, gender, wanted
 * genders, location, birthday and intro. Current values come from the UserInfoManger singleton,
 * and every edit ends in updateUserInfo with an integer type code. That method stores the type and
 * value in tempType and tempContent, builds a signed body and calls mViewModel.updateUserInfo.
 * When mUpdateUserInfo reports success, the observer in registerVMObserve uses that same pair to
 * patch the cached user info, then clears it. Avatar images first fetch OSS credentials through
 * uploadImage, and the mOSSAuth observer uploads the file and then calls updateUserInfo with the
 * resulting URL. Since only one pair exists, a second edit started before the first response
 * arrives replaces the values that response will read.
 */
package com.nortatra.xidi.ui.activity.user

import android.os.Bundle
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.uploadFileByOSS
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.network.AliOSSUploadScene
import com.nortatra.xidi.network.FileUploader
import com.nortatra.xidi.ui.dialog.HpPersonaChooseGenderDialog
import com.nortatra.xidi.ui.dialog.ProvinceAndCitySelectorDialog
import com.nortatra.xidi.ui.dialog.TxDatePickerDialog
import com.nortatra.xidi.ui.dialog.newGenderSelector
import com.nortatra.xidi.utils.TxToastUtils
import com.nortatra.xidi.utils.UpdateImagUtils
import com.nortatra.xidi.viewmodel.UserInfoViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.wuyr.activitymessenger.ActivityMessenger
import kotlinx.android.synthetic.main.activity_personal_info_edit.*

class PersonalInfoEditActivity : BaseVMActivity<UserInfoViewModel>() {

    // With cached user info present the screen is filled right away; otherwise the view model
    // fetches it, and the mUserInfo observer stores the result in UserInfoManger.
    override fun initView(savedInstanceState: Bundle?) {
        val isUserInfoMissing = isNull(UserInfoManger.getInstance().userInfo)
        if (isUserInfoMissing) { //用户信息为空时
            mViewModel.getUserInfo()
        }
        if (!isUserInfoMissing) { //用户信息不为空时
            showUI(UserInfoManger.getInstance().userInfo!!)
        }
        // Opens the user home screen with the cached id; if no info is cached, the interpolated
        // string becomes "null".
        setSubTitleClick {
            val userInfo = UserInfoManger.getInstance().userInfo
            TxUserHomeActivity.luncher(this@PersonalInfoEditActivity, "${userInfo?.id}")
        }
    }

    /**
     * 个人资料修改提示
     */
    override fun initData() {
        // A non-empty "edit" extra opens the wanted-genders selector at once, preset with the
        // cached list; the chosen list is joined with "&" and sent as type 4, e.g. ["a","b"]
        // becomes "a&b".
        if (!TextUtils.isEmpty(intent.extras?.getString("edit"))) {
            val userInfo = UserInfoManger.getInstance().userInfo
            newGenderSelector(userInfo?.want_genders ?: arrayListOf()).setCustomCallback { _, any ->
                updateUserInfo(4, (any as List<*>).joinToString("&"))
            }.show(supportFragmentManager, "")
        }
    }

    override fun layoutId() = R.layout.activity_personal_info_edit

    override fun title() = "编辑资料"
    override fun showSubTitle() = false
    override fun subTitle() = "我的主页"

    override fun onViewClick() {
        // Routes taps on the editable rows; each branch ends in updateUserInfo with the type code
        // for its field: 0 avatar, 1 gender, 2 nickname, 4 wanted genders, 6 location, 8 birthday,
        // 9 intro, 10 cover.
        setOnclickNoRepeat(
            avatar_iv, user_name_tv, user_gender_tv, user_want_gender_tv, user_location_layout,
            mTvBrith, mTvIntro2,
            mTvChangeBg
        ) {
            when (it.id) {
                R.id.mTvBrith -> {
                    showDateDialog()
                }

                R.id.mTvIntro2 -> { //修改简介
                    // The intro screen returns its text under the "new_nickname" extra; a blank or
                    // missing value shows an error toast, and a null result does nothing.
                    ActivityMessenger.startActivityForResult<PersonalInfoEditIntroActivity>(this) { result ->
                        if (result != null) {
                            if (!result.getStringExtra("new_nickname").isNullOrBlank()) {
                                // The label is updated before the request is sent, so it shows the
                                // new intro even if the server rejects it.
                                mTvIntro2.text = result.getStringExtra("new_nickname")!!
                                updateUserInfo(9, mTvIntro2.text.toString())
                            } else {
                                toast("数据异常,无法更新用户信息,请重试")
                            }
                        }
                    }
                }

                //头像
                R.id.avatar_iv -> {
                    // Picks one image; only the first pick goes to uploadImage with type 0, which
                    // leads on to the credential flow in the mOSSAuth observer.
                    UpdateImagUtils.update(this, 1,
                        object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>) {
                                if (result.size <= 0) {
                                    return
                                }
                                uploadImage(result[0], 0) //上传到阿里云
                            }

                            override fun onCancel() {
                            }
                        })

                }

                //性别
                R.id.user_gender_tv -> { //男还是女
                    val userInfo = UserInfoManger.getInstance().userInfo
                    // The dialog opens only while gender_change is "0"; a successful type 1 update
                    // sets it to "1", so after one change taps on this row do nothing.
                    if ("0".equals(userInfo?.gender_change)) {
                        TxToastUtils.showCenterToast("属性只能更正一次，请谨慎操作")
                        HpPersonaChooseGenderDialog.getInstance(UserInfoManger.getInstance().userInfo?.gender_str)
                            .setCustomCallback { text ->
                                updateUserInfo(1, text!!)
                            }.show(supportFragmentManager)
                    }
                }

                //想认识
                R.id.user_want_gender_tv -> { //想认识
                    // Same selector as in initData; the index argument is not used, only the
                    // chosen list.
                    newGenderSelector(UserInfoManger.getInstance().userInfo?.want_genders
                        ?: arrayListOf()).setCustomCallback { index, any ->
                        updateUserInfo(4, (any as List<String>).joinToString("&"))
                    }.show(supportFragmentManager, "")
                }

//所在地
                R.id.user_location_layout -> { //地区
                    ProvinceAndCitySelectorDialog.newInstance(0)
                        .setCustomCallback { _, any ->
                            if (isNull(any)) {
                                toast("数据异常,无法更新用户信息,请重试")
                            } else {
                                // The selector's string is passed unchanged; updateUserInfo and
                                // the success observer both split it on "-" and read three parts.
                                updateUserInfo(6, any as String)
                            }
                        }.show(supportFragmentManager, "ProvinceAndCitySelectorDialog")
                }

                //昵称
                R.id.user_name_tv -> {
                    ActivityMessenger.startActivityForResult<PersonalInfoEditNicknameActivity>(this) { result ->
                        if (result != null) {
                            if (!result.getStringExtra("new_nickname").isNullOrBlank()) {
                                updateUserInfo(
                                    2,
                                    result.getStringExtra("new_nickname")!!
                                )
                            } else {
                                toast("数据异常,无法更新用户信息,请重试")
                            }
                        }
                    }
                }

                R.id.mTvChangeBg -> {
                    UpdateImagUtils.update(this, 1,
                        object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>) {
                                if (result.size <= 0) {
                                    return
                                }
                                // On Android Q and later androidQToPath is used, otherwise
                                // compressPath; uploadImage makes the same choice.
                                val path = if (SdkVersionUtils.checkedAndroid_Q())
                                    result[0].androidQToPath else result[0].compressPath
                                showLoading(false)
                                // The cover goes through FileUploader instead of the mOSSAuth
                                // flow; the first returned URL is sent as type 10 and loaded into
                                // mIvBg immediately, before the server confirms the update.
                                FileUploader.upload(
                                    this@PersonalInfoEditActivity,
                                    AliOSSUploadScene.PROFILE_PHOTO,
                                    arrayListOf(path)
                                ) { list ->
                                    dismissLoading()
                                    if (list.isNullOrEmpty()) toast("上传失败")
                                    if (!list.isNullOrEmpty()) {
                                        updateUserInfo(10, list[0])
                                        Glide.with(this@PersonalInfoEditActivity)
                                            .load(list[0])
                                            .into(mIvBg)
                                    }
                                }
                            }

                            override fun onCancel() {
                            }
                        })
                }
            }
        }
    }

    // Created on first use and kept, so the listener is attached once and later taps reuse the
    // same dialog.
    private var mDateDialog: TxDatePickerDialog? = null

    fun showDateDialog() {
        if (mDateDialog == null) {
            mDateDialog = TxDatePickerDialog(this, true)
            mDateDialog?.setBirthdayListener(object : TxDatePickerDialog.OnDatePickListener {
                override fun onClick(year: String?, months: String?, days: String?) {
                    // A date picked while the activity is finishing is ignored, so no views or
                    // requests are touched.
                    if (isFinishing) {
                        return
                    }
                    if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(months) && !TextUtils.isEmpty(
                            days
                        )
                    ) {

                        val month = months?.toInt()
                        val day = days?.toInt()

                        // Zero-pads month and day, e.g. year "1995", months "3", days "12" gives
                        // "1995-03-12"; values of 10 or more are kept as they are.
                        val showDate =
                            "$year" + "-" + (if (month?.let { it < 10 } == true) "0$month" else "${month ?: ""}") + "-" + (if (day?.let { it < 10 } == true) "0$day" else "${day ?: ""}")
                        mTvBrith.text = showDate
                        updateUserInfo(8, showDate)
                    }
                }

            })
        }

        mDateDialog?.show()
    }


    // Type code and value of the update in flight; written by updateUserInfo (tempType also by
    // uploadImage), read by the observers, and reset to -1 and "" after each response or upload
    // error.
    var tempType = -1
    var tempContent = ""
    override fun registerVMObserve() {
        mViewModel.run {
            // Stores fetched info in UserInfoManger; a null payload is skipped.
            mUserInfo.observe(this@PersonalInfoEditActivity) { response ->
                parseResult(response, { data ->
                    if (data != null)
                        UserInfoManger.getInstance().updateAllUserInfo(data)
                }, onError = { errorMsg, code ->
                    toast(errorMsg)
                })
            }
            // On success, applies the change recorded in tempType/tempContent to the cached user
            // info instead of reading the response data, then saves the whole object back through
            // updateAllUserInfo.
            mUpdateUserInfo.observe(this@PersonalInfoEditActivity) { response ->
                parseResult(response, { data ->
                    when (tempType) {
                        0 -> UserInfoManger.getInstance().userInfo?.avatar = tempContent
                        2 -> UserInfoManger.getInstance().userInfo?.nickname = tempContent
                        6 -> { //修改地区
                            // Expects the province-city-district form sent by updateUserInfo, e.g.
                            // "A-B-C" sets province A, city B and district C.
                            val address = tempContent.split("-")
                            UserInfoManger.getInstance().userInfo?.province = address[0]
                            UserInfoManger.getInstance().userInfo?.city = address[1]
                            UserInfoManger.getInstance().userInfo?.district = address[2]
                        }

                        1 -> {
                            UserInfoManger.getInstance().userInfo?.gender_str = tempContent
                            UserInfoManger.getInstance().userInfo?.gender_change = "1"
                        }

                        4 -> {
                            // Empty pieces are dropped, so "" becomes an empty list rather than a
                            // list holding one empty string.
                            UserInfoManger.getInstance().userInfo?.want_genders =
                                tempContent.split("&").filter { it.isNotEmpty() }
                            // Posts "1" on "update_user_meet" so observers of that key can react
                            // to the changed wanted genders.
                            LiveEventBus.get("update_user_meet", String::class.java).post("1")
                        }

                        8 -> UserInfoManger.getInstance().userInfo?.birthday = tempContent
                        9 -> UserInfoManger.getInstance().userInfo?.intro = tempContent
                        10 -> UserInfoManger.getInstance().userInfo?.cover_img = tempContent
                    }
                    UserInfoManger.getInstance()
                        .updateAllUserInfo(UserInfoManger.getInstance().userInfo)

                    tempType = -1
                    tempContent = ""
                }, onError = { errorMsg, code ->
                    toast(errorMsg)
                    tempType = -1
                    tempContent = ""

                })
            }
            // Handles the credentials requested by uploadImage: the object key is
            // scene/uploadFileName, where scene is "avatar" only when tempType is 0, and on
            // success host_name/scene/uploadFileName is sent through updateUserInfo with the same
            // tempType.
            mOSSAuth.observe(this@PersonalInfoEditActivity) { response ->
                parseResult(response, { data ->
                    if (isNull(data)) {
                        toast("图片上传失败,请重试")
                    } else {
                        showLoading(false)
                        var scene = if (tempType == 0) "avatar" else "cover"
                        uploadFileByOSS(data!!.access_key_id, //keyId
                            data.access_key_secret, //keySecret
                            data.security_token, //token
                            data.end_point, //endpoint
                            data.bucket_name, //bucket name
                            null,
                            "${scene}/${data.uploadFileName}", //upload file name
                            data.localFilePath, //本地文件路径
                            onSuccess = { request, result ->
                                dismissLoading()
                                updateUserInfo(
                                    tempType,
                                    "${data.host_name}/${scene}/${data.uploadFileName}"
                                )
                            },
                            onError = { request, clientException, serviceException ->
                                dismissLoading()
                                avatar_iv.postDelayed({
                                    // Posted 100 ms later on avatar_iv, so it appears after
                                    // dismissLoading has run.
                                    toast("图片上传失败,请重试")
                                }, 100L)
                                tempType = -1
                                tempContent = ""
                            }
                        )
                    }
                }, onError = { errorMsg, code ->
                    toast(errorMsg)
                    tempType = -1
                    tempContent = ""
                })
            }
            // Only reports failures here; successful city data is not read.
            mCityTree.observe(this@PersonalInfoEditActivity) { response ->
                parseResult(response, { data ->
                    if (isNull(data)) {
                        toast("数据异常,无法更新用户信息,请重试")
                    }
                }, onError = { _, _ ->
                    toast("数据异常,无法更新用户信息,请重试")
                })
            }
            // Any UserInfoEntity posted on "update_user_info" redraws the screen from that entity.
            LiveEventBus.get("update_user_info", UserInfoEntity::class.java).observe(this@PersonalInfoEditActivity) { userInfo ->
                showUI(userInfo)
            }
        }
    }


    // Copies an entity into the views; the avatar loads only when non-blank, and the cover falls
    // back to the bundled default image when blank.
    private fun showUI(userInfo: UserInfoEntity) {
        if (!userInfo.avatar.isNullOrBlank()) {
            Glide.with(this@PersonalInfoEditActivity).load(userInfo.avatar).into(avatar_iv)
        }
        if (!userInfo.cover_img.isNullOrBlank()) { //背景图
            Glide.with(this@PersonalInfoEditActivity).load(userInfo.cover_img).into(mIvBg)
        }

        if (userInfo.cover_img.isNullOrBlank()) { //默认背景图
            Glide.with(this@PersonalInfoEditActivity).load(R.drawable.hp_icon_uh_bg)
                .into(mIvBg)
        }

        mTvIntro2.text = userInfo.intro
        mTvBrith.text = userInfo.birthday
        user_name_tv.text = userInfo.nickname //昵称
        user_gender_tv.text = userInfo.gender_str //性别
        user_want_gender_tv.text = userInfo.want_genders.joinToString("、") //想认识
        // Location shows only when province is non-empty or city is non-blank, joined as
        // province-city-district; otherwise the label keeps its previous text.
        if (!userInfo.province.isNullOrEmpty() || !userInfo.city.isNullOrBlank()) { //地区
            user_location_tv.text =
                userInfo.province + "-" + userInfo.city + "-" + userInfo.district
        }

        // The arrow shows only while gender can still be changed, matching the gate in the gender
        // click branch; it reads the cached info, not the argument.
        if ("0" == UserInfoManger.getInstance().userInfo?.gender_change) {
            user_gender_tv.setRightDrawable(R.drawable.icon_right_black)
        } else {
            user_gender_tv.setRightDrawable(0)
        }
    }

    /**
     * 上传到ali
     */
    fun uploadImage(data: LocalMedia, type: Int) {
        // Set before the credential request so the mOSSAuth observer knows which scene and update
        // type to use.
        tempType = type
        var uploadFileName = data.fileName
        try {
            // Takes the extension from the last dot, e.g. "photo.jpg" gives ".jpg" and the name
            // avatar_<user id>_<millis>.jpg; with no dot the index is -1, subSequence throws, and
            // the catch keeps the original file name.
            var fileType =
                data.fileName.subSequence(data.fileName.lastIndexOf("."), data.fileName.length)
            // Types other than 0 and 1 keep the original file name.
            when (type) {
                0 -> uploadFileName =
                    "avatar_${UserInfoManger.getInstance().getUserIdByToken()}_${System.currentTimeMillis()}$fileType"
                1 -> uploadFileName =
                    "cover_${UserInfoManger.getInstance().getUserIdByToken()}_${System.currentTimeMillis()}$fileType"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var localFilePath =
            if (SdkVersionUtils.checkedAndroid_Q()) data.androidQToPath else data.compressPath
        mViewModel.getOSSAuth(uploadFileName, localFilePath)
    }


    /**
     * 更新用户数据
     */
    fun updateUserInfo(type: Int, content: String) {
        // Records the pending change before the request so the mUpdateUserInfo observer can apply
        // it on success.
        tempType = type
        tempContent = content
        val map = basePostBody()
        when (type) {
            0 -> map["avatar"] = content //头像
            1 -> map["gender_str"] = content //性别
            2 -> map["nick_name"] = content //nick_name
            // Sent as a list: "a&b" becomes ["a","b"], and an empty string becomes an empty list.
            4 -> map["want_genders"]=if (content.isNotEmpty()) content.split("&") else arrayListOf() //想认识
            6 -> {
                // Splits tempContent, which was just set to content; it needs at least three
                // "-"-separated parts, e.g. "A-B-C".
                val address = tempContent.split("-")
                map["province"] = address[0]
                map["city"] = address[1]
                map["district"] = address[2]

            }//地址
            8-> map["birthday"] = content//生日
            9-> map["introduction"] = content//个人简介
            10-> {
                //背景
                map["cover_img"] = content
            }

        }
        // The signature is computed after all fields are added, so it covers the complete body.
        map["sign"] = networkSignature(map)
        mViewModel.updateUserInfo(map)
    }

}
