/*
 * Records a voice clip through the shared AudioPlayer singleton in a bottom dialog, lets the user
 * replay or discard it, and on confirm passes the clip path and its length in whole seconds to
 * customCallback. The record button drives a four-state machine held in recordStatus, and each
 * click starts or stops either recording or playback. AudioPlayer completion callbacks then move
 * the state on and call changeRecordUI. A ValueAnimator runs alongside recording or playback to
 * update the seconds label and progress ring, and it is cancelled when a completion arrives or
 * stop() runs. Microphone permission is requested when the dialog opens and again on a click while
 * it is still missing.
 */
package com.nortatra.xidi.ui.dialog

import android.Manifest
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.dp2px
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.logE
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.utils.FileUtil
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.nortatra.xidi.widget.RecordAudioProgressView
import com.permissionx.guolindev.PermissionX
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer

class RecordAudioDialog private constructor():BaseDialogFragment() {

    /**
     * The one running progress animator, or null when idle. stop() and both completion callbacks
     * cancel and clear it so it stops writing to the views.
     */
    private var anima: ValueAnimator? = null

    //录音状态  0准备录制/撤销 1/录制中 2/录制结束 3/试听中
    private  var recordStatus = 0

    /**
     * Set only from a PermissionX result. While false, a record-button click requests permission
     * instead of acting on recordStatus.
     */
    private var recordPermissionGranted = false

    companion object {
        /**
         * The constructor is private, so instances come only from this factory.
         */
        fun newInstance(): RecordAudioDialog {
            return RecordAudioDialog()
        }
    }

    override fun getHeight(): Int {
        // The fixed 260 dp height is converted to pixels for the bottom-aligned sheet.
        return requireContext().dp2px(260)
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun layoutId(): Int {
        return R.layout.dialog_record_audio
    }

    override fun isCancelable(): Boolean {return true}

    override fun initView() {

        //试听状态下删掉当前试听语音
        requireView().findViewById<ImageView>(R.id.delete_btn).clickNoRepeat {
            // Deletes the file at the player's current path before returning to state 0, so the
            // discarded clip is not left on disk. stop() also ends any playback of it.
            FileUtil.deleteFile(AudioPlayer.getInstance().path)
            stop()
            recordStatus = 0
            changeRecordUI()
        }

        //发送语音消息
        requireView().findViewById<ImageView>(R.id.confirm_btn).clickNoRepeat {
            // The path comes from the player singleton, not from this dialog, so it is whatever
            // the player last recorded.
            val path = AudioPlayer.getInstance().path
            if (path.isNullOrBlank()) {
                toast("音频数据异常")
                return@clickNoRepeat
            }
            // Duration is in milliseconds and integer-divided to whole seconds, so a 7850 ms clip
            // is reported as 7. The callback receives code 0.
            customCallback?.callback(0,RecordInfo(AudioPlayer.getInstance().path,AudioPlayer.getInstance().duration / 1000))
            stop()
            dismiss()
        }

        //待机状态时开始录制音频，录制中时停止录制音频，录制结束时播放录制音频，试听中时停止播放。
        requireView().findViewById<QMUIRadiusImageView>(R.id.record_btn_bg).clickNoRepeat {

            //检查权限
            if (!recordPermissionGranted) {
                // When permission is still missing, this click only asks for it. After granting,
                // the user must tap again to start recording.
                PermissionX.init(this)
                    .permissions(Manifest.permission.RECORD_AUDIO)
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            recordPermissionGranted = true
                        }
                        if (!allGranted) {
                            toast("需要录音权限才能使用录音功能")
                        }
                    }
                return@clickNoRepeat
            }

            //录音状态  0准备录制/撤销 1/录制中 2/录制结束 3/试听中
            when (recordStatus) {
                //开始录音
                0 -> {
                    // State and UI switch before the recorder starts. The animator length is the
                    // configured maximum record time in seconds converted to ms, so 60 becomes
                    // 60000.
                    recordStatus = 1
                    changeRecordUI()
                    startValueAnimator(TUIChatService.getChatConfig().generalConfig.audioRecordMaxTime * 1000)
                    AudioPlayer.getInstance().startRecord(object : AudioPlayer.Callback {
                        override fun onCompletion(success: Boolean) {
                            if (success) {
                                //最小5秒
                                if (AudioPlayer.getInstance().duration / 1000.0 < 5) {
                                    toast("录音时间不能少于5秒")
                                    FileUtil.deleteFile(AudioPlayer.getInstance().path)
                                    recordStatus = 0
                                } else {
                                  recordStatus = 2
                                }
                            } else {
                                recordStatus = 0
                                toast("录音异常")
                            }
                            // Runs on every outcome (success, too short, or failure) and is the
                            // only place the state leaves 1.
                            changeRecordUI()
                            anima?.cancel()
                            anima = null
                        }
                    })
                }

                //停止录音
                1 -> {
                    // Only asks the recorder to stop. The move to state 2 or 0 happens in the
                    // onCompletion callback above.
                    AudioPlayer.getInstance().stopRecord()
                }

                //试听
                2 -> {
                    // Ends any playback still running before a new one starts.
                    if (AudioPlayer.getInstance().isPlaying) {
                        AudioPlayer.getInstance().stopPlay()
                    }
                    recordStatus = 3
                    changeRecordUI()
                    // Type 1 selects the white playback ring. The clip duration is passed in ms.
                    startValueAnimator(AudioPlayer.getInstance().duration,1)
                    AudioPlayer.getInstance().startPlay(
                        AudioPlayer.getInstance().path,
                        object : AudioPlayer.Callback {
                            // Called whenever playback ends, including after stopPlay from state
                            // 3. It returns to state 2 so the clip can be played again.
                            override fun onCompletion(success: Boolean?) {
                                recordStatus = 2
                                changeRecordUI()
                                anima?.cancel()
                                anima = null
                            }
                        }
                    )
                }

                //停止试听
                3 -> {
                    // As in state 1, the state change is left to the playback completion callback.
                    AudioPlayer.getInstance().stopPlay()
                }
            }
        }
    }

    override fun initData() {
        // Closing the dialog runs stop(), so recording or playback does not outlive it.
        setDismissCallback(object : NoLeakDialogFragment.DismissCallback{
            override fun callback() {
                stop()
            }
        })

        //检查权限
        PermissionX.init(this)
            .permissions(Manifest.permission.RECORD_AUDIO)
            .request { allGranted, _, _ ->
                if (allGranted) {
                   // The result only sets the flag and does not start recording.
                   recordPermissionGranted = true
                }
                if (!allGranted) {
                    toast("需要录音权限才能使用录音功能")
                }
            }
    }

    /**
     * Stops recording and playback whatever the state and drops the animator. recordStatus is left
     * unchanged, so callers reset it themselves.
     */
    private fun stop() {
        AudioPlayer.getInstance().stopRecord()
        AudioPlayer.getInstance().stopPlay()
        anima?.cancel()
        anima = null
    }

    /**
     * Type 1 (playback) uses a white ring whose max is 500 ms shorter than the clip. For a 6000 ms
     * clip the max is 5500, so progress values run past the max for the last half second. Any
     * other type uses the amber color with max equal to duration.
     */
    fun startValueAnimator(duration: Int,type:Int = 0) {
        anima = ValueAnimator.ofInt(0, duration)
        if (type==1) {
            requireView().findViewById<RecordAudioProgressView>(R.id.record_progress).setPaintColor(Color.WHITE)
            requireView().findViewById<RecordAudioProgressView>(R.id.record_progress).setMaxProgress(duration-500f)
        }else {
            requireView().findViewById<RecordAudioProgressView>(R.id.record_progress).setPaintColor(Color.parseColor("#FFBE00"))
            requireView().findViewById<RecordAudioProgressView>(R.id.record_progress).setMaxProgress(duration.toFloat())
        }
        anima?.duration = duration.toLong()
        anima?.repeatCount = 0
        anima?.interpolator = LinearInterpolator()
        // Each frame writes whole seconds to the label and raw milliseconds to the ring.
        anima?.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Int
            logE(animatedValue)
            requireView().findViewById<TextView>(R.id.audio_duration_tv).text = getDurationStr(animatedValue)
            requireView().findViewById<RecordAudioProgressView>(R.id.record_progress).setProgress(animatedValue.toFloat())
        }
        // The animator is timed on its own and is not tied to the audio, so it may end before or
        // after the recording or playback does.
        anima!!.start()
    }

    /**
     * Integer division truncates, so 5999 ms shows "5".
     */
    private fun getDurationStr(duration: Int) = "${duration / 1000}"

    /**
     * Resets the ring to 0 on every state change, then sets the tip text, button images and
     * delete/confirm visibility for the current state. States 1 and 3 leave the duration label to
     * the animator, state 2 shows the clip length, and delete and confirm are visible only in
     * states 2 and 3.
     */
    fun changeRecordUI() {
        requireView().findViewById<RecordAudioProgressView>(R.id.record_progress).setProgress(0f)
        //录音状态  0准备录制/撤销 1/录制中 2/录制结束 3/试听中
        when (recordStatus) {
            0 -> {
                requireView().findViewById<TextView>(R.id.recording_tips).text = "点击录音"
                requireView().findViewById<TextView>(R.id.audio_duration_tv).text = "0"
                Glide.with(this).load(R.drawable.paly_bg).into(requireView().findViewById<QMUIRadiusImageView>(R.id.record_btn))
                Glide.with(this).load(R.drawable.square_btn_recording).into(requireView().findViewById<ImageView>(R.id.record_status_iv))
                requireView().findViewById<ImageView>(R.id.delete_btn).gone()
                requireView().findViewById<ImageView>(R.id.confirm_btn).gone()
            }

            1 -> {
                requireView().findViewById<TextView>(R.id.recording_tips).text = "录音中"
                Glide.with(this).load(R.drawable.paly_bg_white).into(requireView().findViewById<QMUIRadiusImageView>(R.id.record_btn))
                Glide.with(this).load(R.drawable.square_btn_over).into(requireView().findViewById<ImageView>(R.id.record_status_iv))
                requireView().findViewById<ImageView>(R.id.delete_btn).gone()
                requireView().findViewById<ImageView>(R.id.confirm_btn).gone()
            }

            2 -> {
                requireView().findViewById<TextView>(R.id.recording_tips).text = "点击播放"
                requireView().findViewById<TextView>(R.id.audio_duration_tv).text = getDurationStr(AudioPlayer.getInstance().duration)
                Glide.with(this).load(R.drawable.paly_bg).into(requireView().findViewById<QMUIRadiusImageView>(R.id.record_btn))
                Glide.with(this).load(R.drawable.square_btn_play).into(requireView().findViewById<ImageView>(R.id.record_status_iv))
                requireView().findViewById<ImageView>(R.id.delete_btn).visible()
                requireView().findViewById<ImageView>(R.id.confirm_btn).visible()
            }

            3 -> {
                requireView().findViewById<TextView>(R.id.recording_tips).text = "播放中"
                Glide.with(this).load(R.drawable.paly_bg).into(requireView().findViewById<QMUIRadiusImageView>(R.id.record_btn))
                Glide.with(this).load(R.drawable.square_btn_playing).into(requireView().findViewById<ImageView>(R.id.record_status_iv))
                requireView().findViewById<ImageView>(R.id.delete_btn).visible()
                requireView().findViewById<ImageView>(R.id.confirm_btn).visible()
            }
        }
    }



}
