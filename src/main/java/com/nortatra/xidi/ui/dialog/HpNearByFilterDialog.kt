/*
 * Bottom-sheet filter for a nearby list that edits three choices (gender preference, age band and
 * a max-mode code) and hands them back through CustomCallback only when the confirm button is
 * tapped. getInstance packs the current choices into the arguments bundle, and initView reads them
 * into the three fields, wires each RadioGroup to rewrite its field, then checks the matching
 * radio buttons. Max modes other than all require UserInfoManger to report a yearly VIP; otherwise
 * the group snaps back to all and the purchase screen opens. Cancel dismisses without reporting
 * anything.
 */
package com.nortatra.xidi.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.dialog.TxBaseDialogBuilder
import com.nortatra.xidi.base.dialog.TxBaseDialogFragment
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.wuyr.activitymessenger.putExtras

/**
 * *筛选遇见界面的弹窗
 */
class HpNearByFilterDialog :
    TxBaseDialogFragment() {
    /**
     * Set through setCustomCallback after construction; it is held only on this instance and is
     * not put into the arguments bundle.
     */
    private var mCallback: CustomCallback? = null

    /**
     * Empty means no gender filter; otherwise one of ZN, TS or CD, as written by the mRgProperty
     * listener.
     */
    private var mGenderStr = ""
    private var mAge: String = ""
    private var mMax: Int = 0 // 0-全部 1-vip 2-最新 3-在线

    override fun getDialogBuilder(): TxBaseDialogBuilder {
        return TxBaseDialogBuilder()
            .setStyleId(R.style.PXBottomDialog)
            .setGravity(Gravity.BOTTOM)
            .setHeight(PARAMS_WrapContent)
            .setWidth(PARAMS_MatchParent)
            .setOutCancel(true)
    }

    /**
     * Listeners are attached before the initial check calls at the end, so those calls can run the
     * listeners too; with a restored max of 1 to 3 and a user who is not a yearly VIP, opening the
     * dialog goes through the gating branch and resets max to 0.
     */
    override fun initView(view: View?) {
        arguments?.let { bundle ->
            mGenderStr = bundle.getString("genderStr", "")
            mAge = bundle.getString("age", "")
            mMax = bundle.getInt("max", 0)
        }

        view?.findViewById<TextView>(R.id.mTvCancel)?.setOnClickListener {
            dismissDialog()
        }


        view?.findViewById<TextView>(R.id.mTvSure)?.setOnClickListener {
            // Reports the values held in the fields rather than reading the radio buttons; for
            // example, picking the second age button sends "20-30".
            mCallback?.callback(mGenderStr,mAge,mMax)
            dismissDialog()
        }
        val mRgProperty = view?.findViewById<RadioGroup>(R.id.mRgProperty)
        val mRgAge = view?.findViewById<RadioGroup>(R.id.mRgAge)
        val mRgMax = view?.findViewById<RadioGroup>(R.id.mRgMax)
        // Any id outside the four known buttons, such as -1 when the group is cleared, keeps the
        // previous value.
        mRgProperty?.setOnCheckedChangeListener { group, checkedId ->
            //性别偏好
            mGenderStr = when (checkedId) {
                R.id.mRbPropertyAll -> ""
                R.id.mRbPropertyZN -> "ZN"
                R.id.mRbPropertyTS -> "TS"
                R.id.mRbPropertyCD -> "CD"
                else -> mGenderStr
            }
        }

        mRgAge?.setOnCheckedChangeListener { group, checkedId ->
            mAge = when (checkedId) {
                R.id.mRbAgeAll -> ""
                R.id.mRbAge1 -> "18-20"
                R.id.mRbAge2 -> "20-30"
                R.id.mRbAge3 -> "30+"
                else -> mAge
            }
        }

        mRgMax?.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.mRbMaxAll) {
                mMax = 0
            }else{
                // Any choice other than all needs a yearly VIP; without it a toast explains the
                // limit, and the purchase screen opens only if the fragment is still attached to
                // an activity.
                if (!UserInfoManger.getInstance().isYearVip()) {
                    toast("开通年vip后就可以无限筛选啦，还可以获得其他十九种会员特权哦")
                    activity?.let {
                        it.startActivity(
                            Intent(it, VipPurchaseActivity::class.java).putExtras("vipSource" to "send_bottle")
                        )
                    }
                    // Re-checking all runs this same listener again, and that pass takes the first
                    // branch; mMax is also set to 0 here directly.
                    mRgMax?.check(R.id.mRbMaxAll)
                    mMax = 0
                } else {
                    mMax = when (checkedId) {
                        R.id.mRbMaxVIP -> 1
                        R.id.mRbMaxNew -> 2
                        R.id.mRbMaxOnline -> 3
                        else -> mMax
                    }
                }
            }

        }
        //初始化勾选
        when (mGenderStr) {
            "ZN" -> mRgProperty?.check(R.id.mRbPropertyZN)
            "CD" -> mRgProperty?.check(R.id.mRbPropertyCD)
            "TS" -> mRgProperty?.check(R.id.mRbPropertyTS)
            else -> mRgProperty?.check(R.id.mRbPropertyAll)
        }

        when (mAge) {
            "18-20" -> mRgAge?.check(R.id.mRbAge1)
            "20-30" -> mRgAge?.check(R.id.mRbAge2)
            "30+" -> mRgAge?.check(R.id.mRbAge3)
            else -> mRgAge?.check(R.id.mRbAgeAll)
        }

        // Codes are 1 for VIP, 2 for newest and 3 for online; any other value, including
        // out-of-range ones, checks all.
        when (mMax) {
            1 -> mRgMax?.check(R.id.mRbMaxVIP)
            2 -> mRgMax?.check(R.id.mRbMaxNew)
            3 -> mRgMax?.check(R.id.mRbMaxOnline)
            else -> mRgMax?.check(R.id.mRbMaxAll)
        }
    }

    override fun getContentView(): Int {
        return R.layout.hp_dialog_nearby_filter
    }

    override fun initData() {
    }

    fun setCustomCallback(callback: CustomCallback): HpNearByFilterDialog {
        this.mCallback = callback
        return this
    }

    interface CustomCallback {
        fun callback(gender: String, age: String, max: Int)
    }

    companion object {
        /**
         * These keys must match the ones read in initView, and the values come back from the
         * arguments if the system re-creates the fragment.
         */
        fun getInstance(genderStr:String,age:String,max:Int): HpNearByFilterDialog {
            val fragment = HpNearByFilterDialog()
            val bundle = Bundle()
            bundle.putString("genderStr", genderStr)
            bundle.putString("age", age)
            bundle.putInt("max", max)
            fragment.arguments = bundle
            return fragment
        }
    }
}
