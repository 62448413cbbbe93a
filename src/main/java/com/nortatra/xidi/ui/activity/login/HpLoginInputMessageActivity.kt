/*
 * Collects a new user's profile details (who they want to meet, province and city, birthday and a
 * short introduction) through dialogs and a child activity, then submits them through the view
 * model. Each picker callback stores its choice in a field and shows it on the matching TextView,
 * while the introduction is read straight from its TextView. Tapping next checks the fields in a
 * fixed order, builds a signed post body and calls updateUserInfo. The observer in
 * registerVMObserve then logs a REGISTER action, logs into IM, removes a saved draft value, opens
 * MainActivity and clears the other activities.
 */
package com.nortatra.xidi.ui.activity.login

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.baidu.mobads.action.BaiduAction
import com.coorchice.library.SuperTextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.user.PersonalInfoEditIntroActivity
import com.nortatra.xidi.ui.dialog.ProvinceAndCitySelectorDialog
import com.nortatra.xidi.ui.dialog.TxDatePickerDialog
import com.nortatra.xidi.ui.dialog.newGenderSelector
import com.nortatra.xidi.utils.removeSpValue
import com.nortatra.xidi.viewmodel.UserInfoViewModel
import com.wuyr.activitymessenger.startActivity
import com.wuyr.activitymessenger.startActivityForResult
import org.json.JSONObject

class HpLoginInputMessageActivity : BaseVMActivity<UserInfoViewModel>() {
    /**
     * Read lazily from the "token" extra on first access, and used here only to check that a token
     * was passed.
     */
    private val token: String? by lazy { intent.getStringExtra("token") }
    /**
     * Created on the first birthday tap and reused afterwards, so its listener is attached once.
     */
    private var mDateDialog: TxDatePickerDialog? = null

    /**
     * An empty string means "not chosen yet" to the next-button checks. The city dialog fills this
     * with "province-city" text, which is split on "-" at submit time.
     */
    var mSelectCity = ""
    /**
     * Holds the chosen genders joined by "、", so ["a", "b"] becomes "a、b"; at submit time it is
     * split back into a list.
     */
    var mSelectMeet = ""
    var mSelectBirth = ""

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // With a missing or empty token the screen shows a toast and closes itself through the
        // lifecycle manager.
        if (token.isNullOrEmpty()) {
            toast("用户信息异常,请返回或退出后重试")
            MyActivityLifecycleManger.getInstance().finishCurrentActivity()
        }
    }

    override fun title(): String = "完善您的个人形象"

    override fun layoutId(): Int = R.layout.hp_activity_login_input_message

    override fun onViewClick() {
        // One lambda handles all five views and branches on the id of the clicked view.
        setOnclickNoRepeat(
            findViewById<TextView>(R.id.mTvMeet),
            findViewById<TextView>(R.id.mTvCity),
            findViewById<TextView>(R.id.mTvBrith),
            findViewById<SuperTextView>(R.id.mTvNext),
            findViewById<TextView>(R.id.mTvIntro)
        ) {

            when (it.id) {
                R.id.mTvMeet -> {
                    // Seeds the selector with the cached user's want_genders, or with an empty
                    // list when no user info is cached.
                    val list =
                        UserInfoManger.getInstance().userInfo?.want_genders ?: mutableListOf()
                    newGenderSelector(list).apply {
                        // The callback's value is cast to a list of strings before it is joined.
                        setCustomCallback { _, obj ->
                            this@HpLoginInputMessageActivity.mSelectMeet =
                                TextUtils.join("、", obj as List<String>)
                            findViewById<TextView>(R.id.mTvMeet).text = this@HpLoginInputMessageActivity.mSelectMeet
                        }
                    }.show(supportFragmentManager, "")
                }

                R.id.mTvCity -> {
                    ProvinceAndCitySelectorDialog.newInstance(0).setCustomCallback { _, obj ->
                        if (isNull(obj)) {
                            toast("数据异常,无法更新用户信息,请重试")
                        } else {
                            this@HpLoginInputMessageActivity.mSelectCity = obj.toString()
                            findViewById<TextView>(R.id.mTvCity).text = obj.toString()
                        }
                    }.show(supportFragmentManager, "ProvinceAndCitySelectorDialog")
                }

                R.id.mTvBrith -> {
                    showDateDialog()
                }

                R.id.mTvIntro -> {
                    // The editor returns its text in the "new_nickname" extra. A null result does
                    // nothing, and a blank text shows a toast and keeps the old introduction.
                    startActivityForResult<PersonalInfoEditIntroActivity> { result ->
                        result?.let { data ->
                            val intro = data.getStringExtra("new_nickname")
                            if (intro.isNullOrBlank()) {
                                toast("数据异常,无法更新用户信息,请重试")
                            } else {
                                findViewById<TextView>(R.id.mTvIntro).text = intro
                            }
                        }
                    }
                }

                R.id.mTvNext -> {
                    // The checks run top to bottom and stop at the first failure, so each tap
                    // shows at most one toast.
                    when {
                        mSelectMeet.isEmpty() -> {
                            toast("请选择想要认识的人")
                        }

                        mSelectCity.isEmpty() -> {
                            toast("请选择您的所在地")
                        }

                        mSelectBirth.isEmpty() -> {
                            toast("请选择您的出生日期")
                        }

                        findViewById<TextView>(R.id.mTvIntro).text.isEmpty() -> {
                            toast("请填写您的个人介绍")
                        }

                        // Length is counted in chars, so 4 is rejected, 5 and 30 pass, and 31 is
                        // rejected.
                        findViewById<TextView>(R.id.mTvIntro).text.length > 30 || findViewById<TextView>(R.id.mTvIntro).text.length < 5  -> {
                            toast("请填写5-30字的个人介绍")
                        }

                        else -> {
                            // Inside apply, networkSignature is called on the body itself, after
                            // the other fields have been set.
                            val params = basePostBody().apply {
                                // The checks above have already rejected empty values, so every
                                // guard in this block passes on this path.
                                if (mSelectMeet.isNotEmpty()) set(
                                    "want_genders",
                                    mSelectMeet.split("、")
                                )
                                if (mSelectBirth.isNotEmpty()) set("birthday", mSelectBirth)
                                if (findViewById<TextView>(R.id.mTvIntro).text.isNotEmpty()) set(
                                    "introduction",
                                    findViewById<TextView>(R.id.mTvIntro).text
                                )
                                if (mSelectCity.isNotEmpty()) {
                                    // "A-B" gives province "A" and city "B".
                                    val city = mSelectCity.split("-")
                                    set("province", city[0])
                                    set("city", city[1])
                                }
                                set("sign", this.networkSignature())
                            }
                            // The result comes back through mUpdateUserInfo, which
                            // registerVMObserve observes.
                            mViewModel.updateUserInfo(params)
                        }
                    }
                }

                // view id outside the clickable views registered above
                2131363249 -> {
                    // The result arrives through the mCityTree observer.
                    mViewModel.getCityList()
                }
            }
        }
    }

    fun showDateDialog() {
        if (mDateDialog == null) {
            mDateDialog = TxDatePickerDialog(this@HpLoginInputMessageActivity, true)
            mDateDialog!!.setBirthdayListener(object : TxDatePickerDialog.OnDatePickListener {
                override fun onClick(year: String?, months: String?, days: String?) {
                    // Ignores a pick that arrives after the activity has started finishing.
                    if (this@HpLoginInputMessageActivity.isFinishing) {
                        return
                    }
                    if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(months) && !TextUtils.isEmpty(
                            days
                        )
                    ) {
                        // Month and day are padded to two digits, so year "1995", month "3" and
                        // day "12" give "1995-03-12".
                        val month = months?.toInt()
                        val day = days?.toInt()
                        var monthStr: String = ""
                        var dayStr: String = ""
                        month?.let {
                            monthStr = if (it < 10) "0$it" else it.toString()
                        }
                        day?.let {
                            dayStr = if (it < 10) "0$it" else it.toString()
                        }
                        this@HpLoginInputMessageActivity.mSelectBirth = "$year-$monthStr-$dayStr"
                        findViewById<TextView>(R.id.mTvBrith).text = this@HpLoginInputMessageActivity.mSelectBirth
                    }
                }
            })
        }
        mDateDialog?.show()
    }

    override fun registerVMObserve() {
        // This observer only reports a null value or a failure with a toast; it stores no city
        // data.
        mViewModel.mCityTree.observe(this) {
            parseResult(it, {
                if (isNull(it)) {
                    toast("数据异常,无法更新用户信息,请重试")
                }
            }, { _, _ ->
                toast("数据异常,无法更新用户信息,请重试")
            })
        }
        mViewModel.mUpdateUserInfo.observe(this) {
            parseResult(it, {
                //埋点
                BaiduAction.logAction(
                    "REGISTER",
                    JSONObject().apply {
                        // The action id is the user id that UserInfoManger derives from the token.
                        put("outer_action_id", UserInfoManger.getInstance().getUserIdByToken())
                    })

                PonyIMManger.getInstance().loginIM()
                removeSpValue("NotSaveSpKey", "login_nick_name_draft")
                startActivity<MainActivity>()
                // MainActivity is started before clearActivities runs with its class, so the main
                // screen is requested before the other activities are closed.
                MyActivityLifecycleManger.getInstance().clearActivities(MainActivity::class.java)
            }, { msg, _ ->
                toast(msg)
            })
        }
    }
}
