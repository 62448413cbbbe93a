/*
 * Builds a plain vertical list in code, asks its own VipViewModel for the goods for user toId, and
 * adds one tappable row per good once the response arrives. Tapping a row passes that good's title
 * to onPicked and closes the dialog. A failed response shows its message and adds no rows.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.ViewModelProvider
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.dp2px
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.viewmodel.VipViewModel

/**
 * 给对方赠送会员: 列出会员商品, 选中后回调商品名称
 */
class VipRechargeDialog(private val toId: String, private val onPicked: (String) -> Unit) : AppCompatDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16))
        }
        list.addView(TextView(requireContext()).apply { text = "赠送会员" ; textSize = 17f })
        // ViewModelProvider(this) scopes this VipViewModel to the dialog, separate from any
        // instance held by the host activity.
        val viewModel = ViewModelProvider(this).get(VipViewModel::class.java)
        // viewLifecycleOwner removes this observer when the dialog's view is destroyed.
        viewModel.mVipProductInfo.observe(viewLifecycleOwner) { response ->
            if (!response.isSuccess) {
                toast(response.message)
                return@observe
            }
            // Rows are appended below the title. Null data or a null goods list adds nothing.
            response.data?.vip_goods?.forEach { vipGood ->
                list.addView(TextView(requireContext()).apply {
                    text = vipGood.good.good_title
                    gravity = Gravity.CENTER_VERTICAL
                    minHeight = dp2px(44)
                    setOnClickListener {
                        onPicked(vipGood.good.good_title)
                        dismissAllowingStateLoss()
                    }
                })
            }
        }
        // The target id is sent under "to_user_id", after the observer is registered.
        viewModel.getVipProductInfo(basePostBody().apply { this["to_user_id"] = toId })
        return list
    }
}
