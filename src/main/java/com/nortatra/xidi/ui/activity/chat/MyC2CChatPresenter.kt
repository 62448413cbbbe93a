/*
 * Wraps the base one-to-one chat send path. sendMessage hands the base class a wrapping callback
 * that forwards success and progress unchanged, but sends errors in two code ranges to Bus events
 * instead of the caller. sendCheck grades a message by its type, the current user's VIP info and
 * the activity's opposite-user info into the codes listed on it.
 */
package com.nortatra.xidi.ui.activity.chat

import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.utils.Bus
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter

class MyC2CChatPresenter(val activity: MyC2CChatActivity):C2CChatPresenter() {

    override fun sendMessage(message: TUIMessageBean?, retry: Boolean, callBack: IUIKitCallback<TUIMessageBean>?) {
            super.sendMessage(message, retry, object : IUIKitCallback<TUIMessageBean>(){
                override fun onSuccess(data: TUIMessageBean?) {
                    callBack?.onSuccess(data)
                }

                override fun onProgress(data: Any?) {
                    callBack?.onProgress(data)
                }

                override fun onError(module: String?, errCode: Int, errMsg: String?) {
                    // A code such as 120050 posts chat_limited with the message text and 120150
                    // posts chat_limited_error; in both cases callBack never gets onError, while
                    // 120200 reaches callBack.
                    if (errCode in 120001..120099){
                        Bus.post("chat_limited", errMsg)
                    }else if (errCode in 120100..120199){
                        Bus.post("chat_limited_error", errMsg)
                    }else{
                        callBack?.onError(module,errCode,errMsg)
                    }
                }

                // This overload only defers to the base class and does not itself route by code
                // range.
                override fun onError(errorCode: Int, errorMessage: String?, data: TUIMessageBean?) {
                    super.onError(errorCode, errorMessage, data)
                }

            })
    }

    /**
     * 0.成功  1.非好友发语音图片视频提示加好友  2.非好友或非vip 发语音图片视频提示成为vip
     */
    private fun sendCheck(message: TUIMessageBean?):Int{
        if (activity.chatId == "hole_admin"){//管理员
            return 0
        }
        var result = 0
        // Only sound, image and video messages are graded; any other type, or a null message,
        // returns 0.
        if (message is SoundMessageBean || message is ImageMessageBean || message is VideoMessageBean){
            // If both infos are null the result is 2. If either exists, vip_kind above 0 or
            // relation 3 returns 0, and otherwise the result is 1.
            if (isNull(UserInfoManger.getInstance().userVipInfo) && isNull(activity.oppositeUserInfo)){
                result = 2
            }else{
                if (!isNull(UserInfoManger.getInstance().userVipInfo)){
                    val userVipInfo = UserInfoManger.getInstance().userVipInfo
                    if (userVipInfo!!.vip_kind > 0){//是vip
                        return result
                    }
                }
                if (!isNull(activity.oppositeUserInfo)){
                    val oppositeUserInfo = activity.oppositeUserInfo
                    if (oppositeUserInfo!!.relation == 3){//双向好友
                        return result
                    }
                }
                result = 1
            }
        }
        return result
    }

}
