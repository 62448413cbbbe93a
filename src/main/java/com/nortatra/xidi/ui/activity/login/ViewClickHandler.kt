/*
 * Handles clicks on the profile-setup screen by dispatching on the view id. Next and back walk a
 * three-step flow kept in the activity's currentStep. Each step change swaps which of the three
 * layouts is visible, sets the title and shows or hides the back button. Gender taps record a code
 * in selectedGenderStr and swap the check icons. Skip, avatar pick and avatar complete hand off to
 * the activity's update, picker and upload paths.
 */
package com.nortatra.xidi.ui.activity.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.nortatra.xidi.R
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.utils.UpdateImagUtils
import com.nortatra.xidi.widget.StrokeTextView
import com.noober.background.view.BLLinearLayout

/**
 * Keeps no state of its own: the step, the gender code and the chosen media all live on the
 * activity.
 */
class ViewClickHandler(val activity: LoginEditPersonalInformationActivity) : (View) -> Unit {
    companion object {
        /**
         * Selected and unselected marker drawables, loaded into the three gender check images.
         */
        private val ICON_SEL = R.drawable.icon_circle_sel
        private val ICON_DEF = R.drawable.icon_circle_def
    }

    // Steps: 0 = nickname, 1 = gender, 2 = avatar
    override fun invoke(view: View) {
        when (view.id) {
            // Both the button and the text view advance the flow. At step 2 neither one does
            // anything, since the avatar step ends through avatar_complete_btn or skip_btn.
            R.id.next_btn, R.id.next_tv -> {
                when (activity.currentStep) {
                    0 -> {
                        val content = activity.findViewById<EditText>(R.id.input_nick_name_et).text
                        // Only step 0 is gated: an empty nickname keeps the user on this step with
                        // a toast. The text itself is not stored here.
                        if (content.isNullOrEmpty()) {
                            activity.toast("请输入昵称")
                        } else {
                            activity.findViewById<BLLinearLayout>(R.id.nick_name_layout).gone()
                            activity.findViewById<BLLinearLayout>(R.id.gender_layout).visible()
                            activity.findViewById<BLLinearLayout>(R.id.avatar_layout).gone()
                            activity.findViewById<StrokeTextView>(R.id.title_tv).text = "嗨，你的属性是"
                            activity.findViewById<ImageView>(R.id.back_btn).visible()
                            activity.currentStep = 1
                        }
                    }
                    // Advances without checking selectedGenderStr, so no gender choice is needed
                    // to reach the avatar step.
                    1 -> {
                        activity.findViewById<BLLinearLayout>(R.id.nick_name_layout).gone()
                        activity.findViewById<BLLinearLayout>(R.id.gender_layout).gone()
                        activity.findViewById<BLLinearLayout>(R.id.avatar_layout).visible()
                        activity.findViewById<StrokeTextView>(R.id.title_tv).text = "来个你喜欢的头像"
                        activity.findViewById<ImageView>(R.id.back_btn).visible()
                        activity.currentStep = 2
                    }
                }
            }
            R.id.back_btn -> {
                // At step 0 back does nothing; the step-1 branch below hides the button when
                // returning there.
                when (activity.currentStep) {
                    1 -> {
                        activity.findViewById<ImageView>(R.id.back_btn).gone()
                        activity.findViewById<BLLinearLayout>(R.id.nick_name_layout).visible()
                        activity.findViewById<BLLinearLayout>(R.id.gender_layout).gone()
                        activity.findViewById<BLLinearLayout>(R.id.avatar_layout).gone()
                        activity.findViewById<StrokeTextView>(R.id.title_tv).text = "嗨，你叫什么名字"
                        activity.currentStep = 0
                    }
                    2 -> {
                        activity.findViewById<ImageView>(R.id.back_btn).visible()
                        activity.findViewById<BLLinearLayout>(R.id.nick_name_layout).gone()
                        activity.findViewById<BLLinearLayout>(R.id.gender_layout).visible()
                        activity.findViewById<BLLinearLayout>(R.id.avatar_layout).gone()
                        activity.findViewById<StrokeTextView>(R.id.title_tv).text = "嗨，你的属性是"
                        activity.currentStep = 1
                    }
                }
            }
            R.id.skip_btn -> {
                // Calls updateUserInfo with no argument from any step, unlike the upload success
                // path, which passes the avatar URL.
                activity.updateUserInfo()
            }
            R.id.avatar_iv -> {
                // The picker result comes back through AvatarResultCallback, which is given this
                // handler.
                UpdateImagUtils.update(activity, 1, AvatarResultCallback(this))
            }
            R.id.select_man -> {
                // Re-tapping the current choice returns early and skips the Glide reloads. ZN goes
                // with select_man; CD and TS below follow the same pattern for select_woman and
                // select_no.
                if (activity.selectedGenderStr == "ZN") return
                activity.selectedGenderStr = "ZN"
                // Exactly one marker ends up with ICON_SEL, the chosen one, while the other two
                // are reset to ICON_DEF.
                Glide.with(activity).load(ICON_SEL).into(activity.findViewById<ImageView>(R.id.selected_tag_for_zn))
                Glide.with(activity).load(ICON_DEF).into(activity.findViewById<ImageView>(R.id.selected_tag_for_cd))
                Glide.with(activity).load(ICON_DEF).into(activity.findViewById<ImageView>(R.id.selected_tag_for_ts))
            }
            R.id.select_woman -> {
                if (activity.selectedGenderStr == "CD") return
                activity.selectedGenderStr = "CD"
                Glide.with(activity).load(ICON_SEL).into(activity.findViewById<ImageView>(R.id.selected_tag_for_cd))
                Glide.with(activity).load(ICON_DEF).into(activity.findViewById<ImageView>(R.id.selected_tag_for_ts))
                Glide.with(activity).load(ICON_DEF).into(activity.findViewById<ImageView>(R.id.selected_tag_for_zn))
            }
            R.id.select_no -> {
                if (activity.selectedGenderStr == "TS") return
                activity.selectedGenderStr = "TS"
                Glide.with(activity).load(ICON_SEL).into(activity.findViewById<ImageView>(R.id.selected_tag_for_ts))
                Glide.with(activity).load(ICON_DEF).into(activity.findViewById<ImageView>(R.id.selected_tag_for_cd))
                Glide.with(activity).load(ICON_DEF).into(activity.findViewById<ImageView>(R.id.selected_tag_for_zn))
            }
            R.id.avatar_complete_btn -> {
                // If nothing is held in currentMedia, only a toast is shown; otherwise
                // uploadAvatar starts the upload.
                if (activity.currentMedia.isNull()) activity.toast("请选取一个头像") else activity.uploadAvatar()
            }
        }
    }
}
