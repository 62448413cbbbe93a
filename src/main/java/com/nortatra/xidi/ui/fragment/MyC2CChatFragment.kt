/*
 * Customizes a one-to-one chat screen built on the Tencent TUIKit chat fragment. It hides the
 * title bar and the forwarding buttons, and sends avatar taps to a user home page. Sending images
 * or video is allowed only for VIP users; other users are sent to a purchase screen. For text,
 * onSendContent posts the peer uid and content through ChatViewModel, and the LiveData observer
 * registered at the end of initView calls sendContent on a successful response or shows the error
 * message otherwise. The VIP input action turns the recharge dialog's result into a custom chat
 * message, and onBackPressed lets the host close the forwarding selection first.
 */
package com.nortatra.xidi.ui.fragment

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.nortatra.xidi.R
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.VipRechargeDialog
import com.nortatra.xidi.utils.UpdateImagUtils
import com.nortatra.xidi.viewmodel.ChatViewModel
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback
import com.tencent.qcloud.tuikit.tuichat.bean.message.SendVipMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatFragment
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder
import com.wuyr.activitymessenger.putExtras

import java.io.File

/**
 * toId is the chat peer's id; it is sent as "uid" in the content request and passed to
 * VipRechargeDialog.
 */
class MyC2CChatFragment(var toId: String) : TUIC2CChatFragment() {
    /**
     * Null until initView assigns it; onSendContent skips the request while it is null.
     */
    var viewModel: ChatViewModel? = null

    override fun initView() {
        super.initView()
        titleBar.gone()
        chatView.forwardOneButton.gone()
        chatView.forwardMergeButton.gone()
        // Must run before the observer registration below, which dereferences viewModel with !!.
        viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
        chatView.messageLayout.setBackgroundResource(R.color.colorPrimary)
        chatView.messageLayout.setOnItemClickListener(object : OnItemClickListener {
            override fun onUserIconClick(view: View, position: Int, message: TUIMessageBean) {
                var userUid = message.sender;

                //PS:存在xidi_前缀加数字的格式,或者纯数字的
                if (userUid.contains("_")){
                    // Drops exactly the first five characters, so "xidi_123" becomes "123", while
                    // "123" is used unchanged.
                    userUid = userUid.substring(5, userUid.length);
                }
                activity?.let { TxUserHomeActivity.luncher(it, userUid) }
            }

            override fun onUserIconLongClick(view: View, position: Int, message: TUIMessageBean?) {

            }

            override fun onReEditRevokeMessage(view: View, position: Int, messageInfo: TUIMessageBean?) {
                if (messageInfo == null) {
                    return
                }
                // Only text messages are re-inserted, because only their text element is read.
                if (messageInfo.msgType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    chatView.inputLayout.appendText((messageInfo.v2TIMMessage.textElem).text)
                }
            }

            override fun onTextSelected(view: View, position: Int, messageInfo: TUIMessageBean?) {
                chatView.messageLayout.setSelectedPosition(position);
                // Selection uses the adapter position while the popup menu gets position - 1, the
                // same offset the long-click handler passes.
                chatView.messageLayout.showItemPopMenu(position - 1, messageInfo, view);
            }

            override fun onRecallClick(view: View, position: Int, messageInfo: TUIMessageBean?) {

            }

            override fun onMessageLongClick(view: View, position: Int, message: TUIMessageBean?) {
                chatView.messageLayout.showItemPopMenu(position - 1, message, view);
            }
        })
        chatView.inputLayout.setCallback(object : IUIKitCallback<String>() {
            // data names the requested input action: "startCapture" opens the camera, and any
            // other value opens the picker limited to one image. Non-VIP users instead get a toast
            // and the purchase screen, tagged with vipSource "send_bottle".
            override fun onSuccess(data: String) {
                if (UserInfoManger.getInstance().isVip()) {
                    if (data == "startCapture") {
                        chatView.inputLayout.startCapture()
                    } else {
                        UpdateImagUtils.update(requireActivity(), 1, object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>) {
                                if (result.isNotEmpty()) {
                                    val isAndroidQ = SdkVersionUtils.checkedAndroid_Q()
                                    val media = result[0]
                                    val path = if (isAndroidQ) media.androidQToPath else media.compressPath
                                    val file = File(path)
                                    // 将图片文件转化为URI
                                    val uri = Uri.fromFile(file)
                                    chatView.inputLayout.mInputMoreFragment.mCallback.onSuccess(uri)
                                } else {
                                    chatView.inputLayout.mInputMoreFragment.mCallback.onError("", 0, "请选择图片")
                                }
                            }

                            override fun onCancel() {
                            }
                        })
                    }
                } else {
                    toast("开会员后才能发送图片或视频。")
                    val pairs = arrayOf<Pair<String, Any?>>("vipSource" to "send_bottle")
                    activity?.let { it.startActivity(Intent(it, VipPurchaseActivity::class.java).putExtras(*pairs)) }
                }
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                toast(errMsg)
            }

            override fun onSendContent(content: String?) {
                // The request body is basePostBody plus the peer uid. Its response arrives through
                // mChatGetContentLiveData, and the observer there calls sendContent.
                // super.onSendContent runs whether or not viewModel is set.
                viewModel?.let { vm ->
                    val params = basePostBody().apply {
                        put("uid", toId)
                    }
                    vm.getContent(params, content!!)
                }
                super.onSendContent(content)
            }

            override fun onSendLocation() {
                super.onSendLocation()
                // Location sending only shows a notice after the default handling.
                toast("正在赶来的路上")
            }

            override fun onSendVip() {
                // The dialog passes a value that is prefixed to the member suffix to form the
                // title. The bean is serialized to JSON with businessID "custom_message_vip", and
                // the title serves as both the description and, as bytes, the extension of the
                // custom message.
                VipRechargeDialog(toId) {
                    val gson = Gson()
                    val bean = SendVipMessageBean()
                    bean.businessID = "custom_message_vip"
                    bean.title_name = String.format(it + "会员")
                    val data = gson.toJson(bean)
                    val infoMsg = ChatMessageBuilder.buildCustomMessage(data, bean.title_name, bean.title_name.toByteArray())
                    chatView.sendMessage(infoMsg, false);
                }.show(requireActivity().supportFragmentManager, "")
            }
        })
        // File sending and video recording are switched off in the input bar.
        chatView.inputLayout.disableSendFileAction(true)
        chatView.inputLayout.disableVideoRecordAction(true)
        // The observer is bound to this fragment's lifecycle, so responses arriving after it is
        // destroyed are not delivered.
        viewModel!!.mChatGetContentLiveData.observe(this, Observer { response ->
            if (response.isSuccess) {
                chatView.inputLayout.sendContent()
            } else {
                toast(response.message)
            }
        })

    }

    /**
     * Returns true after clearing the forwarding selection when it is visible, which consumes the
     * back press; false leaves back handling to the caller.
     */
    fun onBackPressed(): Boolean {
        if (this.chatView.forwardLayout.visibility == View.VISIBLE) {
            this.chatView.resetForwardState("");
            return true;
        } else {
            return false;
        }
    }
}
