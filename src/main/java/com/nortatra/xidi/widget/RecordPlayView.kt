/*
 * Compound layout that shows a voice message's duration and plays the message through the shared
 * AudioPlayer singleton. play stops anything already playing, starts the animated voice icon, and
 * sets a static frame when the player reports completion.
 */
package com.nortatra.xidi.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.nortatra.xidi.R
import com.noober.background.view.BLLinearLayout
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer

class RecordPlayView(context: Context, attributeSet: AttributeSet?) :
    BLLinearLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).apply {
            inflate(R.layout.record_play_view_right, this@RecordPlayView)
        }
    }

    fun setDuration(duration: Int) {
        findViewById<TextView>(R.id.audio_duration_tv).setText(duration.toString())
    }

    fun play(filePath: String?) {
        // Playback that is already running stops even when the new path turns out to be unusable.
        if (AudioPlayer.getInstance().isPlaying) {
            AudioPlayer.getInstance().stopPlay()
        }
        // A path that is null, blank or shorter than ten characters returns before any animation
        // or playback starts.
        if (filePath == null || filePath.isBlank() || filePath.length < 10) {
            return
        }
        // The drawable is cast to AnimationDrawable just below, so this resource must be an
        // animation list.
        findViewById<ImageView>(R.id.audio_play_iv).setImageResource(R.drawable.play_voice_message)
        var anim = findViewById<ImageView>(R.id.audio_play_iv).run {
            return@run (drawable as AnimationDrawable).apply {
                this.start()
            }
        }
        AudioPlayer.getInstance().startPlay(filePath, object : AudioPlayer.Callback {
            override fun onCompletion(success: Boolean?) {
                anim.stop()
                findViewById<ImageView>(R.id.audio_play_iv).setImageResource(R.drawable.voice_msg_playing_3)
            }
        })
    }

    fun stopPlay() {
        AudioPlayer.getInstance().stopPlay()
    }
}
