/*
 * Collects a new user's nickname, gender and avatar and sends them to the server, using the token
 * passed in the intent. Clicks on all the step views go to one ViewClickHandler. The observers
 * registered in registerVMObserve react to the OSS authorization and user-update responses.
 * uploadAvatar picks a local path and requests OSS authorization for it. updateUserInfo builds the
 * profile body and sends it with a bearer header. currentStep, selectedGenderStr and currentMedia
 * hold the page state between steps, and the handler and observers are given the activity itself.
 */
package com.nortatra.xidi.ui.activity.login

import android.os.Bundle
import android.widget.EditText
import com.luck.picture.lib.entity.LocalMedia
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.viewmodel.LoginViewModel

/**
 * 新用户资料: 0 昵称, 1 性别, 2 头像; 资料保存成功后才保存 token
 */
class LoginEditPersonalInformationActivity : BaseVMActivity<LoginViewModel>() {

    /**
     * Read once, on first access. When the launching intent has no "token" extra this is null, and
     * the header becomes "Bearer null".
     */
    val token: String? by lazy { intent.getStringExtra("token") }
    var currentStep = 0
    var selectedGenderStr: String? = null
    var currentMedia: LocalMedia? = null

    override fun layoutId(): Int = R.layout.activity_login_edit_personal_information

    override fun showTitle(): Boolean = false

    override fun registerVMObserve() {
        mViewModel.mOSSAuth.observe(this, ParseOssAuthObserver(this))
        mViewModel.mUpdateUser.observe(this, UpdateUserInfoObserver(this))
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun onViewClick() {
        val handler = ViewClickHandler(this)
        // All nine views share one no-repeat click registration, and each click is forwarded to
        // the same handler.
        setOnclickNoRepeat(
            findViewById(R.id.next_btn), findViewById(R.id.next_tv), findViewById(R.id.back_btn),
            findViewById(R.id.skip_btn), findViewById(R.id.avatar_iv), findViewById(R.id.select_man),
            findViewById(R.id.select_woman), findViewById(R.id.select_no), findViewById(R.id.avatar_complete_btn)
        ) { handler(it) }
    }

    fun uploadAvatar() {
        // Does nothing until an image has been stored in currentMedia.
        val media = currentMedia ?: return
        // Prefers compressPath, then androidQToPath, then path. first() throws
        // NoSuchElementException if all three are null or empty.
        val path = listOf(media.compressPath, media.androidQToPath, media.path).first { !it.isNullOrEmpty() }
        // The object name is the current millis plus the file's extension, or jpg when the path
        // has no dot. For example, path /x/p.png at millis 123 gives 123.png.
        mViewModel.getOSSAuth("${System.currentTimeMillis()}.${path.substringAfterLast('.', "jpg")}", path)
    }

    /**
     * 资料尚未保存前, 以注册返回的 token 请求
     */
    fun updateUserInfo(avatar: String? = null) {
        val body = basePostBody()
        body["nick_name"] = findViewById<EditText>(R.id.input_nick_name_et).text.toString()
        // A null gender or avatar leaves its key out of the body.
        selectedGenderStr?.let { body["gender_str"] = it }
        avatar?.let { body["avatar"] = it }
        // sign() runs after every field has been added.
        body.sign()
        mViewModel.updateUserInfo(body, hashMapOf("Authorization" to "Bearer $token"))
    }
}
