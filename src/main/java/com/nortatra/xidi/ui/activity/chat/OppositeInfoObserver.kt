/*
 * Observes the other chat user's profile response and, when parseResult hands over data, stores it
 * on the activity and updates the chat header. The header updates cover title colour and VIP tag,
 * service label, gender icon and follow button. Each view is looked up by id again on every
 * emission.
 */
package com.nortatra.xidi.ui.activity.chat

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.nortatra.xidi.R
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.network.ApiResponse
import com.noober.background.view.BLTextView

import androidx.lifecycle.Observer

class OppositeInfoObserver(private val activity: MyC2CChatActivity) :
    Observer<ApiResponse<OtherUserInfoEntity>> {
    override fun onChanged(response: ApiResponse<OtherUserInfoEntity>) {
        // Only the data lambda is passed to parseResult, and the safe-call apply skips every
        // update when the payload is null.
        response.parseResult({ data ->
            data?.apply {
                // The activity's oppositeInfo is overwritten on every emission that carries data.
                activity.oppositeInfo = this
                //如果是vip，显示vip btn
                if (vip_kind > 0) {
                    // Any positive vip_kind counts as VIP, while zero or a negative value restores
                    // the white title and hides the tag.
                    activity.findViewById<BLTextView>(R.id.title_tv)
                        .setTextColor(Color.parseColor("#FDCF7F"))
                    activity.findViewById<TextView>(R.id.vip_tag_iv).visible()
                } else {
                    activity.findViewById<BLTextView>(R.id.title_tv)
                        .setTextColor(Color.parseColor("#ffffffff"))
                    activity.findViewById<TextView>(R.id.vip_tag_iv).gone()
                }

                // Any non-zero is_manager shows the service label.
                if (this.is_manager != 0) {
                    activity.findViewById<BLTextView>(R.id.mTvService).visible()
                } else {
                    activity.findViewById<BLTextView>(R.id.mTvService).gone()
                }

                // A null or empty gender_str hides the icon instead of loading one.
                if (gender_str.isNullOrEmpty()) {
                    activity.findViewById<ImageView>(R.id.user_gender_iv).gone()
                } else {
                    activity.findViewById<ImageView>(R.id.user_gender_iv).visible()
                    //设置用户性别
                    Glide.with(activity).load(UserInfoEntity.genderTagIcon(gender_str))
                        .into(activity.findViewById(R.id.user_gender_iv))
                }

                // Relation 0 or 2 keeps the follow button visible, and any other value hides it.
                // setCrossCorrelation gets true only for relation 3, so relation 1 passes false.
                if (relation != 0 && relation != 2) {
                    //已关注
                    activity.setCrossCorrelation(relation == 3)
                    activity.findViewById<BLTextView>(R.id.focus_btn).gone()
                } else {
                    activity.findViewById<BLTextView>(R.id.focus_btn).visible()
                }
            }
        })
    }
}
