/*
 * Bottom sheet where the user picks a price from a grid of strings and types a contact text. Both
 * go back through completion as the text plus the selected index. The question icon opens an info
 * dialog, and PricePickerDialogDismissCallback records in shared preferences, per app version,
 * that it was dismissed. Because completion is not kept in the arguments, after re-creation the
 * submit button does nothing.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import android.view.Gravity
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.nortatra.xidi.extend.getVersionName
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.utils.putSpValue
import com.nortatra.xidi.widget.GridPriceSelectViewAdapter
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.dialog_price_picker.*

class PricePickerDialog() : BaseDialogFragment() {
    // The prices and tips are kept in the arguments, so the system re-creates the dialog with
    // them; the completion is not kept then.
    constructor(items: List<String>, wxTips: String, completion: (wx: String, index: Int) -> Unit) : this() {
        arguments = Bundle().apply {
            putStringArrayList("items", ArrayList(items))
            putString("wxTips", wxTips)
        }
        this.completion = completion
    }

    // The !! throws if no items list was stored, for example when the no-arg constructor was used
    // on its own.
    private val items: List<String> get() = requireArguments().getStringArrayList("items")!!
    private val wxTips: String get() = requireArguments().getString("wxTips", "")
    private var completion: ((wx: String, index: Int) -> Unit)? = null

    override fun layoutId(): Int = R.layout.dialog_price_picker
    override fun getGravity(): Int = Gravity.BOTTOM
    override fun isCancelable(): Boolean = true

    override fun initView() {
        // grid view 选择价格
        val adapter = GridPriceSelectViewAdapter(items, requireContext())
        price_picker_grid_select_view.adapter = adapter

        // 微信
        price_picker_wx_et.hint = if (wxTips.isNotBlank()) wxTips else "仅用于内容审核员和你联系（不会对外显示）"

        // 问号
        price_picker_question_iv.onClick {
            // It is shown on parentFragmentManager, so it sits beside this sheet rather than
            // inside it.
            CommonUseDialog.newInstance(content = "1）该瓶子会在人工审核OK后才会发布到小酒馆\n2）平台收取50%手续费\n3）10酒币 = 1元", oneBtn = true)
                .setDismissCallback(PricePickerDialogDismissCallback)
                .show(parentFragmentManager, "")
        }

        // 扔瓶子按钮
        price_picker_put_bottle_tv.onClick {
            // Blank or whitespace-only input only shows a toast. This handler never dismisses the
            // sheet, even when input is valid.
            if (price_picker_wx_et.text.isNullOrBlank()) {
                toast("请输入微信号")
            } else {
                // The index is the adapter's current selection, and the text is passed without
                // trimming.
                completion?.invoke(price_picker_wx_et.text.toString(), adapter.getCurrentSelectIndex())
            }
        }
    }

    override fun initData() {

    }

}

/**
 * This is a stateless object, so it holds no reference to any dialog or context.
 */
object PricePickerDialogDismissCallback: NoLeakDialogFragment.DismissCallback{
    override fun callback() {
        // The key embeds the version name; version 1.2, for example, writes
        // send_bottle_tips_showed_1.2, so a flag saved under one version is not found under the
        // next.
        putSpValue("SaveSpKey", "send_bottle_tips_showed_${getVersionName()}", true)
    }

}
