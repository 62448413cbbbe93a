/*
 * Lets the user enter a personal intro and returns it to the calling screen. A text watcher
 * enables or disables the commit button depending on whether the field is empty. The commit click
 * then rejects blank text and any length outside 5 to 30 characters before finishing with the text
 * in the result intent. The back button closes the screen through the activity lifecycle manager
 * without setting a result.
 */
package com.nortatra.xidi.ui.activity.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseActivity
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.widget.alittfview.AliTtfEditText
import com.noober.background.view.BLTextView
import com.wuyr.activitymessenger.finish

class PersonalInfoEditIntroActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<AliTtfEditText>(R.id.input_nickname_et).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as non-empty, so the button stays enabled.
                // Whitespace-only text also enables it, which leaves the blank check to the click
                // handler.
                val isIntroEmpty = s?.isEmpty() ?: false
                if (isIntroEmpty){
                    findViewById<BLTextView>(R.id.commit_btn).isEnabled = false
                }

                if (!isIntroEmpty){
                    findViewById<BLTextView>(R.id.commit_btn).isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun onViewClick() {

        findViewById<BLTextView>(R.id.commit_btn).clickNoRepeat {
            // Blank means empty or whitespace only, so three spaces reach this toast even though
            // the watcher enabled the button.
            if (findViewById<AliTtfEditText>(R.id.input_nickname_et).text.isNullOrBlank()) {
                toast("请输入您的个人简介")
            } else if (findViewById<AliTtfEditText>(R.id.input_nickname_et).text!!.length > 30 || findViewById<AliTtfEditText>(R.id.input_nickname_et).text!!.length < 5) {
                toast("请填写5-30字的个人介绍")
            } else {
                // The intro goes back to the caller under the extra key new_nickname, untrimmed.
                finish(Intent().apply {
                    this.putExtra("new_nickname",findViewById<AliTtfEditText>(R.id.input_nickname_et).text.toString())
                })
            }
        }
        findViewById<ImageView>(R.id.title_back_btn).clickNoRepeat {
            MyActivityLifecycleManger.getInstance().finishCurrentActivity()
        }
    }

    override fun initData() {}

    override fun layoutId(): Int = R.layout.activity_personal_info_edit_intro

    override fun showTitle(): Boolean = false
}
