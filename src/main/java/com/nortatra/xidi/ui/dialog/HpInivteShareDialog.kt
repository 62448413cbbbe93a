/*
 * Shows a bottom-sheet invite card (avatar, promo image, QR code, nickname, invite code, gender
 * icon, VIP badge) and can save that card to the gallery as a PNG. Data enters through
 * getInstance, which stores the entity in a companion field that initData reads after initView has
 * bound the views. Share buttons report to the CustomCallback and close the dialog. The save
 * button asks for storage permission, then saveQRCode renders mRlDetail to a bitmap and passes it
 * through bitmapToFile to saveBitmap, which writes to MediaStore or falls back to a plain file
 * plus a media-scan broadcast.
 */
package com.nortatra.xidi.ui.dialog

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.nortatra.xidi.R
import com.nortatra.xidi.base.dialog.TxBaseDialogBuilder
import com.nortatra.xidi.base.dialog.TxBaseDialogFragment
import com.nortatra.xidi.entity.InviteDateEntity
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.permission.TxPermissionSetting
import com.nortatra.xidi.utils.TxFileUtils
import com.nortatra.xidi.utils.TxToastUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.qcloud.tuicore.util.ToastUtil
import com.tencent.qcloud.tuikit.tuichat.util.PermissionHelper

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class HpInivteShareDialog : TxBaseDialogFragment() {
    private var mCallback: CustomCallback? = null
    private var mRlDetail: RelativeLayout? = null
    private var ivHeader: QMUIRadiusImageView? = null
    private var mIvImage: QMUIRadiusImageView? = null
    private var mIvCode: QMUIRadiusImageView? = null
    private var mTvName: TextView? = null
    private var tvInviteCode: TextView? = null
    private var mTvType: ImageView? = null
    private var mTvVip: TextView? = null
    private var mTvLoc: TextView? = null

    override fun getDialogBuilder(): TxBaseDialogBuilder {
        // Anchored to the bottom, full width, with height fitted to content; tapping outside
        // cancels it.
        return TxBaseDialogBuilder()
                .setStyleId(R.style.PXBottomDialog)
                .setGravity(Gravity.BOTTOM)
                .setHeight(PARAMS_WrapContent)
                .setWidth(PARAMS_MatchParent)
                .setOutCancel(true)
    }

    override fun initView(view: View?) {
        // Returning here leaves every view field null, and initData dereferences them with !!.
        if (view == null) return
        mRlDetail = view.findViewById(R.id.mRlDetail)
        ivHeader = view.findViewById(R.id.ivHeader)
        mIvImage = view.findViewById(R.id.mIvImage)
        mIvCode = view.findViewById(R.id.mIvCode)
        mTvName = view.findViewById(R.id.mTvName)
        tvInviteCode = view.findViewById(R.id.tvInviteCode)
        mTvVip = view.findViewById(R.id.mTvVip)
        mTvType = view.findViewById(R.id.mTvType)
        // All four share targets run identical code, calling callback(true) and then dismissing,
        // so the callback cannot tell which target was tapped.
        view.findViewById<View>(R.id.mTvWx).clickNoRepeat {
            mCallback?.callback(true)
            dismissDialog()
        }
        view.findViewById<View>(R.id.mTvPYQ).clickNoRepeat {
            mCallback?.callback(true)
            dismissDialog()
        }
        view.findViewById<View>(R.id.mTvQQ).clickNoRepeat {
            mCallback?.callback(true)
            dismissDialog()
        }
        view.findViewById<View>(R.id.mTvSina).clickNoRepeat {
            mCallback?.callback(true)
            dismissDialog()
        }
        // Cancel closes the dialog without notifying mCallback.
        view.findViewById<View>(R.id.mTvCancel).clickNoRepeat{
            dismissDialog()
        }
        mTvLoc = view.findViewById(R.id.mTvLoc)
        mTvLoc?.clickNoRepeat{
            PermissionHelper.requestPermission(PermissionHelper.PERMISSION_STORAGE, object : PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    // The permission result can arrive after the dialog has closed, so the card is
                    // only rendered and saved while it is still showing.
                    if (isShowing()) {
                        saveQRCode()
                    }
                }

                override fun onDenied() {
                    // On denial, a two-button prompt asks the user to enable storage permission;
                    // the right button opens the app's permission settings and the left one only
                    // closes the prompt.
                    TxCommDialog.newInstance(activity)
                            .setClickListen(object : TxCommDialog.TwoSelDialog {
                                override fun rightClick() {
                                    activity?.let { TxPermissionSetting.instence(it).execute() }
                                }

                                override fun leftClick() {

                                }
                            }).setContent("请开启存储权限").showDialog()
                }
            }
            )
        }

    }

    override fun initData() {
        // Reads the companion-held bean, so it shows whatever the most recent getInstance call
        // stored; with none stored, the views stay unfilled.
        val mBean = mBean ?: return
        Glide.with(this).load(mBean.avatar).into(ivHeader!!)
        Glide.with(this).load(mBean.invite_vip_img.invite_vip_pop_image).into(mIvImage!!)
        Glide.with(this).load(mBean.invite_vip_img.app_url_qrcode).into(mIvCode!!)
        mTvName!!.text = mBean.nickName
        tvInviteCode!!.text = mBean.invite_code
        // The gender icon and VIP badge come from the current user in UserInfoManger, not from the
        // bean; the badge shows only when vip_kind is above zero.
        mTvType!!.setImageResource(UserInfoManger.getInstance().userInfo!!.genderIcon)
        if (UserInfoManger.getInstance().userInfo!!.vip_kind > 0 == true) {
            mTvVip!!.visibility = View.VISIBLE
        } else {
            mTvVip!!.visibility = View.GONE
        }
    }

    override fun getContentView(): Int {
        return R.layout.hp_dialog_invite_share
    }

    fun setCustomCallback(callback: CustomCallback): HpInivteShareDialog {
        mCallback = callback
        return this
    }

    interface CustomCallback {
        fun callback(share: Boolean)
    }

    companion object {
        /**
         * Shared by every instance of the dialog rather than kept per instance; each getInstance
         * call overwrites it.
         */
        private var mBean: InviteDateEntity? = null

        fun getInstance(bean: InviteDateEntity): HpInivteShareDialog {
            val dialog = HpInivteShareDialog()
            mBean = bean
            return dialog
        }
    }

    /**
     * 保存二维码
     *
     */
    fun saveQRCode() {
        try {
            // Disabling the save button blocks repeated taps while rendering; finally re-enables
            // it even if rendering throws.
            mTvLoc?.isEnabled = false
            mRlDetail?.let {
                // Captures the whole card layout at scale 1.0, so the saved image matches the
                // on-screen size of mRlDetail.
                val bitmap = TxFileUtils.createBitmapFromView(it, 1.0f)
                bitmapToFile(bitmap)
            }
        } catch (e: Exception) {
            // Only rendering errors reach this toast, because bitmapToFile and saveBitmap catch
            // their own exceptions.
            TxToastUtils.showCenterToast(e.toString())
        } finally {
            mTvLoc?.isEnabled = true
        }
    }

    /**
     * Bitmap对象保存为图片文件
     *
     *
     */
    private fun bitmapToFile(bm: Bitmap) {
        try {
            saveBitmap(bm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 保存到相册
     */
    fun saveBitmap(bitmap: Bitmap) {
        try {
            val values = ContentValues()
            // Names the entry from the current epoch millis plus "code", for example
            // "<millis>code.png", placed under the Pictures relative path.
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, System.currentTimeMillis().toString() + "code" + ".png")
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            val uri = activity?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // A null or empty Uri means the MediaStore insert failed, so the bitmap is written
            // directly to a file instead.
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                //媒体库插入失败时直接写入文件
                var path = Environment.getExternalStorageDirectory().path + "/" + activity?.packageName + "/images/"
                // Above Android Q the path uses the app-specific external files directory;
                // otherwise it uses the external storage root, both ending in
                // "<packageName>/images/".
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    path = activity?.getExternalFilesDir(null)?.absolutePath + "/" + activity?.packageName + "/images/"
                }
                val appDir = File(path)
                if (!appDir.exists()) {
                    appDir.mkdirs()
                }
                val fileName = System.currentTimeMillis().toString() + ".png"
                val file = File(appDir, fileName)
                val bos = BufferedOutputStream(FileOutputStream(file))
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                bos.flush()
                bos.close()
                if (file.exists()) {
                    //通知系统相册更新图库
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(file)
                    activity?.sendBroadcast(intent)
                    ToastUtil.toastShortMessage(getString(R.string.save_success))
                }
            } else {
                //写入媒体库
                val outStream = activity?.contentResolver?.openOutputStream(uri)
                // compress returns false when encoding fails, which selects the failure toast.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                    ToastUtil.toastShortMessage(getString(R.string.save_success))
                } else {
                    ToastUtil.toastShortMessage(getString(R.string.save_failed))
                }
                outStream?.close()
            }
        } catch (e: Exception) {
            // Any exception during insert, file write or compression ends with the same failure
            // toast.
            ToastUtil.toastShortMessage(getString(R.string.save_failed))
        }
    }

}
