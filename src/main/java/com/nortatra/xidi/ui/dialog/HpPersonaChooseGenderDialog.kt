/*
 * Bottom-sheet picker for one of three genders, CD, TS or ZN, which is returned through
 * CustomCallback when OK is tapped. getInstance stores a starting gender in the arguments.
 * initView looks up the three tick images, marks the starting gender via setState, and wires each
 * button to record its code in mSelectGender and redraw the ticks. setState uses Glide to load the
 * selected icon into one tick and the default icon into the other two.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.nortatra.xidi.R
import com.nortatra.xidi.base.dialog.TxBaseDialogBuilder
import com.nortatra.xidi.base.dialog.TxBaseDialogFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.noober.background.view.BLFrameLayout

/**
 * * 创建角色选择默认载体DIALOG
 */
class HpPersonaChooseGenderDialog : TxBaseDialogFragment() {
    private var mCallback: CustomCallback? = null
    /**
     * Starts empty and is set only by the three buttons, so the starting gender from the arguments
     * is shown but never reported; OK does nothing until a button is tapped.
     */
    private var mSelectGender: String = ""

    override fun getDialogBuilder(): TxBaseDialogBuilder {
        return TxBaseDialogBuilder()
            .setStyleId(R.style.PXBottomDialog)
            .setGravity(Gravity.BOTTOM)
            .setHeight(PARAMS_WrapContent)
            .setWidth(PARAMS_MatchParent)
            .setOutCancel(true)
    }

    /**
     * These are assigned in initView, and setState dereferences them with !!, so setState must run
     * only after initView has looked them up.
     */
    private var selected_tag_for_cd: ImageView? = null
    private var selected_tag_for_ts: ImageView? = null
    private var selected_tag_for_zn: ImageView? = null
    override fun initView(view: View?) {
        // getInstance may store a null gender; getString then returns the empty default, and
        // setState leaves every tick as the layout draws it.
        val gender = requireArguments().getString("gender", "").toString()
        selected_tag_for_cd = view?.findViewById(R.id.selected_tag_for_cd)
        selected_tag_for_ts = view?.findViewById(R.id.selected_tag_for_ts)
        selected_tag_for_zn = view?.findViewById(R.id.selected_tag_for_zn)

        setState(gender)
        view?.findViewById<BLFrameLayout>(R.id.btnCD)?.clickNoRepeat {
            mSelectGender = "CD"
            setState(mSelectGender)
        }
        view?.findViewById<BLFrameLayout>(R.id.btnTS)?.clickNoRepeat {
            mSelectGender = "TS"
            setState(mSelectGender)
        }
        view?.findViewById<BLFrameLayout>(R.id.btnZN)?.clickNoRepeat {
            mSelectGender = "ZN"
            setState(mSelectGender)
        }
        view?.findViewById<TextView>(R.id.tv_cancel)?.clickNoRepeat { dismissDialog() }

        view?.findViewById<TextView>(R.id.tv_ok)?.clickNoRepeat {
            // Blocks confirming while no button has been tapped in this dialog.
            if (TextUtils.isEmpty(mSelectGender)) {
                return@clickNoRepeat
            }
            // A dialog the system re-created has no callback, and OK then only closes it.
            mCallback?.callback(mSelectGender)
            dismissDialog()
        }
    }

    /**
     * Exactly one tick gets the selected icon; for example, TS loads icon_circle_sel into the TS
     * tick and icon_circle_def into the CD and ZN ticks. Any other string changes nothing.
     */
    private fun setState(gender: String) {
        when (gender) {
            "CD" -> {
                Glide.with(this).load(R.drawable.icon_circle_sel).into(selected_tag_for_cd!!)
                Glide.with(this).load(R.drawable.icon_circle_def).into(selected_tag_for_ts!!)
                Glide.with(this).load(R.drawable.icon_circle_def).into(selected_tag_for_zn!!)
            }
            "TS" -> {
                Glide.with(this).load(R.drawable.icon_circle_def).into(selected_tag_for_cd!!)
                Glide.with(this).load(R.drawable.icon_circle_sel).into(selected_tag_for_ts!!)
                Glide.with(this).load(R.drawable.icon_circle_def).into(selected_tag_for_zn!!)
            }
            "ZN" -> {
                Glide.with(this).load(R.drawable.icon_circle_def).into(selected_tag_for_cd!!)
                Glide.with(this).load(R.drawable.icon_circle_def).into(selected_tag_for_ts!!)
                Glide.with(this).load(R.drawable.icon_circle_sel).into(selected_tag_for_zn!!)
            }
        }
    }


    override fun getContentView(): Int {
        return R.layout.dialog_gender_selector
    }

    override fun initData() {
    }

    fun setCustomCallback(callback: CustomCallback): HpPersonaChooseGenderDialog {
        this.mCallback = callback
        return this
    }

    /**
     * Declared as a fun interface so that callers can pass a lambda to setCustomCallback.
     */
    fun interface CustomCallback {
        fun callback(text:String)
    }

    companion object {
        fun getInstance(gender: String?): HpPersonaChooseGenderDialog {
            val fragment = HpPersonaChooseGenderDialog()
            val bundle = Bundle()
            bundle.putString("gender", gender)
            fragment.arguments = bundle
            return fragment
        }
    }
}
