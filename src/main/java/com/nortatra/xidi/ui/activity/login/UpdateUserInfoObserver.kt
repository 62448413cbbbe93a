/*
 * Reacts to the result of the user-info update request. On success the activity's token is saved
 * through UserInfoManger and the next input screen is opened with it as the "token" extra. On
 * error the message is toasted. The activity's token is force-unwrapped, so it must be non-null by
 * the time a success arrives.
 */
package com.nortatra.xidi.ui.activity.login

import android.content.Intent
import androidx.lifecycle.Observer
import com.nortatra.xidi.entity.userInfo.UpdateUserInfoResult
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.network.ApiResponse
import com.wuyr.activitymessenger.putExtras

class UpdateUserInfoObserver(private val activity: LoginEditPersonalInformationActivity) : Observer<ApiResponse<UpdateUserInfoResult>> {
    override fun onChanged(response: ApiResponse<UpdateUserInfoResult>) {
        response.parseResult(onSuccess = {
            UserInfoManger.getInstance().saveToken(activity.token!!)
            activity.startActivity(Intent(activity, HpLoginInputMessageActivity::class.java).putExtras("token" to activity.token))
        }, onError = { errorMsg, _ ->
            activity.toast(errorMsg)
        })
    }
}
