/*
 * One-to-one chat screen that embeds MyC2CChatFragment for the conversation named by the "chatId"
 * extra. It loads the other user's profile through ChatViewModel, using chatId with its "hole_"
 * prefix removed as the user id sent to the server. It observes the profile, the follow result and
 * two bus channels for chat limits. Back presses go to the fragment first.
 */
package com.nortatra.xidi.ui.activity.chat

import android.os.Bundle
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.ui.fragment.MyC2CChatFragment
import com.nortatra.xidi.viewmodel.ChatViewModel
import com.noober.background.view.BLTextView

/**
 * 单聊: 由 TUICore 以 "MyC2CChatActivity" 打开, 参数 chatType, chatId(IM id), chatName
 */
class MyC2CChatActivity : BaseVMActivity<ChatViewModel>() {

    /**
     * Read once, when first used; when the extra is missing it is null, and the fragment then gets
     * an empty id.
     */
    val chatId: String? by lazy { intent.getStringExtra("chatId") }
    var oppositeInfo: OtherUserInfoEntity? = null
    val oppositeUserInfo: OtherUserInfoEntity? get() = oppositeInfo
    /** 是否互相关注 */
    var isCrossCorrelation = false
        private set
    private lateinit var chatFragment: MyC2CChatFragment

    /** IM id 为 "hole_" + 用户id */
    private val userId: String get() = chatId?.substringAfter("hole_") ?: ""

    override fun layoutId(): Int = R.layout.activity_my_c2c_chat

    override fun showTitle(): Boolean = false

    fun setCrossCorrelation(cross: Boolean) {
        isCrossCorrelation = cross
    }

    override fun registerVMObserve() {
        mViewModel.mOtherUserInfo.observe(this, OppositeInfoObserver(this))
        mViewModel.mUserFollow.observe(this) {
            // A successful follow hides the follow button; a failure shows the returned message.
            if (it.isSuccess) findViewById<BLTextView>(R.id.focus_btn).gone() else toast(it.message)
        }
        // Limit events go to ChatLimitObserver, while the error channel below only shows a toast.
        LiveEventBus.get("chat_limited", String::class.java).observe(this, ChatLimitObserver(this))
        LiveEventBus.get("chat_limited_error", String::class.java).observe(this) { toast(it) }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Falls back to the raw chat id when no chatName extra was passed.
        findViewById<BLTextView>(R.id.title_tv).text = intent.getStringExtra("chatName") ?: chatId
        chatFragment = MyC2CChatFragment(chatId ?: "")
        // The fragment receives the same extras the activity was started with.
        chatFragment.arguments = intent.extras
        chatFragment.setPresenter(MyC2CChatPresenter(this))
        // commitNow attaches the fragment synchronously while initView runs.
        supportFragmentManager.beginTransaction().replace(R.id.chat_fragment_container, chatFragment).commitNow()
    }

    override fun initData() {
        val body = basePostBody()
        body["user_id"] = userId
        // Signed only after user_id is added, the same order the follow request uses below.
        body.sign()
        mViewModel.getOtherUserInfo(body)
    }

    override fun onViewClick() {
        findViewById<View>(R.id.back_btn).clickNoRepeat { finish() }
        // Opens the other user's home page using the id without its prefix.
        findViewById<View>(R.id.user_gender_iv).clickNoRepeat { TxUserHomeActivity.luncher(this, userId) }
        findViewById<BLTextView>(R.id.focus_btn).clickNoRepeat {
            val body = basePostBody()
            body["user_id"] = userId
            body.sign()
            mViewModel.userFollow(body)
        }
    }

    override fun onBackPressed() {
        // The fragment gets the first chance; when it returns true, the back press is consumed.
        if (!chatFragment.onBackPressed()) super.onBackPressed()
    }
}
