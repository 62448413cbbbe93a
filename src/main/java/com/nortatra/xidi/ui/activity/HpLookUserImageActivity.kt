/*
 * Shows a user's media full screen in an image viewer, opened at a chosen index, and lets the
 * owner or a manager pin, unpin or delete an image from a long-press dialog. luncher puts the
 * list, start index and owner flag in the intent, and initData reads them back into mData and
 * hands their URLs to the viewer. A dialog choice stores the index in mSelectPos and sends a
 * signed request through the view model. registerVMObserve then applies the result to mData at
 * that index. After a successful change, USER_IMAGE_FUN is posted on the event bus as the screen
 * finishes.
 */
package com.nortatra.xidi.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.userInfo.HpUserMediasEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.viewmodel.HpUserHomeViewModel
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.nortatra.xidi.widget.imagewatchor.GlideSimpleLoader
import com.nortatra.xidi.widget.imagewatchor.ImageWatcher
import com.nortatra.xidi.ui.dialog.HpUserImageFunDialog
import com.jeremyliao.liveeventbus.LiveEventBus

class HpLookUserImageActivity : BaseVMActivity<HpUserHomeViewModel>() {
    /**
     * Entries are kept in the same order as the URLs given to the viewer, so a viewer position
     * indexes straight into this list.
     */
    val mData = ArrayList<HpUserMediasEntity.MediasBean>()
    /**
     * Set after a pin or delete succeeds; onPause checks it to announce the change once the screen
     * finishes.
     */
    var mChangeState = false
    /**
     * Index of the entry last sent to the server, or -1 before any action; the result observers
     * read it.
     */
    var mSelectPos = -1

    companion object{
        fun luncher(context: Context,
                    medias: ArrayList<HpUserMediasEntity.MediasBean>,
                    position:Int,
                    isMe:Boolean){
            // An empty list opens nothing, so the viewer is never started without images.
            if(medias.size <= 0) return
            context.startActivity(Intent(context ,HpLookUserImageActivity::class.java)
                .putParcelableArrayListExtra("data" , medias)
                .putExtra("imagePosition" ,position)
                .putExtra("isMe" ,isMe))
        }
    }


    override fun layoutId(): Int = R.layout.hp_activity_look_max_image

    override fun initView(savedInstanceState: Bundle?) {
        hideTitle()
    }

    override fun initData() {
        val vImageWatcher = findViewById<ImageWatcher>(R.id.v_image_watcher)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.colorPrimary)
            .navigationBarColor(R.color.colorPrimary)
            .statusBarAlpha(0f)
            .statusBarDarkFont(false)
            .init()
        vImageWatcher.setErrorImageRes(R.drawable.default_bg)
        vImageWatcher.setLoader(GlideSimpleLoader())
        vImageWatcher.setOnStateChangedListener(object : ImageWatcher.OnStateChangedListener{
            override fun onStateChangeUpdate(
                imageWatcher: ImageWatcher,
                clicked: ImageView,
                position: Int,
                uri: String,
                animatedValue: Float,
                actionTag: Int
            ) {
            }

            override fun onStateChanged(
                imageWatcher: ImageWatcher,
                position: Int,
                uri: String,
                actionTag: Int
            ) {
                // 退出动画结束
                if(actionTag == ImageWatcher.STATE_EXIT_HIDING) finish()
            }

        })
        // The !! requires the "data" extra, as luncher always supplies; without it initData
        // throws.
        mData.addAll(intent.getParcelableArrayListExtra<HpUserMediasEntity.MediasBean>("data")!!)
        val items = mutableListOf<String>()
        mData.forEach {
            items.add(it.url)
        }
        UserInfoManger.instance.userInfo?.let {
            // A manager account or the isMe flag enables the menu; if both apply, the same
            // listener is simply set twice.
            if(it.is_manager > 0) setImageLongPressMenu(vImageWatcher)
        }
        if(intent.getBooleanExtra("isMe" ,false)) setImageLongPressMenu(vImageWatcher)

        var position = intent.getIntExtra("imagePosition" ,0)
        // A start index past the end falls back to the first image, e.g. position 5 with 3 items
        // shows index 0.
        if(position >= mData.size){
            position = 0
        }

        vImageWatcher.show(items ,position)

        // A long press on the viewer itself shows the URL of the entry last acted on, if that
        // index is still valid.
        vImageWatcher.setOnLongClickListener {
            if(mSelectPos >= 0 && mSelectPos < mData.size){
                toast(mData[mSelectPos].url)
            }
            return@setOnLongClickListener true
        }
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * 设置管理图片长按菜单
     */
    fun setImageLongPressMenu(vImageWatcher: ImageWatcher){
        vImageWatcher.setOnPictureLongPressListener(object :
            ImageWatcher.OnPictureLongPressListener{
            override fun onPictureLongPress(
                pictureView: ImageView?,
                url: String?,
                pos: Int
            ) {
                // pos is the viewer position, which matches the mData index.
                HpUserImageFunDialog.newInstance(
                    mData[pos].is_top,
                    mData[pos].url
                )
                    .setCustomCallback(object : NoLeakDialogFragment.CustomCallback{
                        override fun callback(type: Int, data: Any?) {
                            // Type 1 toggles pinning by sending the opposite of the current flag,
                            // e.g. is_top 1 sends 0; type 2 deletes the image.
                            if(type == 1){
                                mSelectPos = pos
                                val map = basePostBody()
                                map["is_top"] = if(1== mData[pos].is_top) 0 else 1
                                map["media_url"] = mData[pos].url
                                // The signature is computed from the map after the other fields
                                // are in it.
                                map["sign"] = networkSignature(map)
                                mViewModel.setTopMedia(map)
                            }else if(type == 2){
                                mSelectPos = pos
                                val map = basePostBody()
                                map["media_url"] = mData[pos].url
                                map["sign"] = networkSignature(map)
                                mViewModel.userDeleteImage(map)
                            }
                        }
                    })
                    .show(supportFragmentManager ,"ProtocolConfirmDialog")
            }

        })
    }

    override fun onPause() {
        super.onPause()
        // isFinishing separates leaving the screen from a plain pause, so the event is posted only
        // when the screen closes after a change.
        if(isFinishing && mChangeState){
            LiveEventBus.get("USER_IMAGE_FUN" ,String::class.java).post("")
        }
    }

    override fun registerVMObserve() {
        mViewModel.mDeleteImage.observe(this , Observer {
            if(it.isSuccess){
                mChangeState = true
                toast("删除成功")
                if(mSelectPos >= 0 && mSelectPos < mData.size){
                    mData.removeAt(mSelectPos)
                    // The viewer is not updated in place. The screen restarts with the shortened
                    // list at index 0, and this instance finishes, so its onPause still posts the
                    // change. Deleting the only image leaves an empty list: luncher then starts
                    // nothing, and the screen just closes.
                    luncher(
                        this@HpLookUserImageActivity ,
                        mData ,
                        0 , true
                    )
                    finish()
                }
            }else toast(it.message)
        })
        mViewModel.mTopSet.observe(this ,Observer{
            if(it.isSuccess){
                mChangeState = true
                if(mSelectPos >= 0 && mSelectPos < mData.size){
                    val item = mData[mSelectPos]
                    // The message reads the value from before the request: 1 means it was just
                    // un-topped; then the local flag follows the server.
                    toast(if(1 == item.is_top) "已取消置顶" else "已设置置顶")
                    item.is_top = if(1 == item.is_top) 0 else 1
                }else toast("设置成功")
            } else toast(it.message)
        })
    }

    override fun onViewClick() {}
}
