/*
 * Routes clicks on the user home screen by view id, reading the viewed user's id, IM id, name,
 * avatar and block state from the host TxUserHomeActivity. The more button opens a dialog whose
 * callbacks start a chat, send a block-list change through the view model, or open the report
 * screen. The edit button opens a management dialog that can chain into WgUserDialog, and both
 * refresh the page on success. The follow, fan and friend lists open only when the viewed user is
 * the current user, and tv_xkgd asks the view model for more bottles.
 */
package com.nortatra.xidi.ui.activity.user

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.nortatra.xidi.R
import com.nortatra.xidi.callback.ManageCallback
import com.nortatra.xidi.callback.MoreCallback
import com.nortatra.xidi.callback.UserCallback
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.TxLookMaxImageActivity
import com.nortatra.xidi.ui.activity.setting.ReportUserActivity
import com.nortatra.xidi.ui.dialog.ManageUserDialog
import com.nortatra.xidi.ui.dialog.UserMoreDialog
import com.nortatra.xidi.ui.dialog.WgUserDialog
import com.tencent.qcloud.tuicore.TUICore
import com.wuyr.activitymessenger.putExtras

class ActionClickListener(private val host: TxUserHomeActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        when (view.id) {
            R.id.im_more -> {
                UserMoreDialog(host.userIsBack, object : MoreCallback() {
                    override fun onChat() {
                        super.onChat()
                        // With no IM id there is no chat target, so nothing opens.
                        if (TextUtils.isEmpty(host.userImId)) return
                        val bundle = Bundle()
                        bundle.putInt("chatType", 1)
                        bundle.putString("chatId", host.userImId)
                        bundle.putString("chatName", host.userName)
                        TUICore.startActivity("MyC2CChatActivity", bundle)
                    }

                    override fun onBlackList() {
                        super.onBlackList()
                        val map = basePostBody()
                        // userId must be non-null and numeric here, or the !! or toInt throws.
                        map["black_user_id"] = host.userId!!.toInt()
                        // The request type follows the current block state: 2 when host.userIsBack
                        // is true, 1 when it is false.
                        map["type"] = if (host.userIsBack) 2 else 1
                        sign(map)
                        host.mViewModel.setBlackList(map)
                    }

                    override fun onReport() {
                        super.onReport()
                        // The report screen needs a numeric user id, so a missing id shows a toast
                        // instead.
                        if (isNull(host.userId)) {
                            host.toast("信息异常")
                        } else {
                            host.startActivity(
                                Intent(host, ReportUserActivity::class.java)
                                    .putExtras("report_userId" to host.userId!!.toLong())
                            )
                        }
                    }
                }).show(host.supportFragmentManager, "userMoreDialog")
            }
            R.id.mIvHeader -> {
                // Only a non-empty avatar opens the full-size viewer, on a one-item list starting
                // at index 0.
                if (!host.userAvatar.isNullOrEmpty()) {
                    TxLookMaxImageActivity.luncher(host, arrayListOf(host.userAvatar), 0)
                }
            }
            R.id.im_eduser -> {
                // The management dialog takes the user id as an Int, so userId must be present and
                // numeric before this button is tapped.
                ManageUserDialog(host.userId!!.toInt(), object : ManageCallback() {
                    override fun onSuccess() {
                        super.onSuccess()
                        // Calling onResume directly re-runs the host's resume logic to reload the
                        // page, the same step used after WgUserDialog succeeds.
                        host.onResume()
                    }

                    override fun onFh() {
                        super.onFh()
                    }

                    override fun onWg() {
                        super.onWg()
                        WgUserDialog(host.userId!!.toInt(), object : UserCallback() {
                            override fun onSuccess() {
                                super.onSuccess()
                                host.onResume()
                            }
                        }).show(host.supportFragmentManager, "WgUserDialog")
                    }
                }).show(host.supportFragmentManager, "ManageUserDialog")
            }
            R.id.mTvFollowTx, R.id.mTvFollowNum -> {
                // These lists belong to one's own page; on another user's page the click is
                // ignored.
                if (!UserInfoManger.getInstance().isMe(host.userId)) return

                HpFollowAndFansActivity.launcher(host, HpFollowAndFansActivity.TYPE_FOLLOW)
            }
            R.id.mTvFollowedTx, R.id.mTvFollowedNum -> {
                if (!UserInfoManger.getInstance().isMe(host.userId)) return

                HpFollowAndFansActivity.launcher(host, HpFollowAndFansActivity.TYPE_FANS)
            }
            R.id.mTvFriendTx, R.id.mTvFriendNum -> {
                if (!UserInfoManger.getInstance().isMe(host.userId)) return

                HpFollowAndFansActivity.launcher(host, HpFollowAndFansActivity.TYPE_FRIEND)
            }
            R.id.tv_xkgd -> {
                val map = basePostBody()
                // Unlike the block-list request, this body is sent without calling sign.
                map["user_id"] = host.userId!!.toInt()
                host.mViewModel.wantMoreBottles(map)
            }
        }
    }
}
