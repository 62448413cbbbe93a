// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer.
package com.tencent.qcloud.tuikit.tuichat.component;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.io.File;

/**
 * Records with MediaRecorder (AAC in .m4a) to a file in the cache dir and plays files with MediaPlayer. Callbacks run on the main thread.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final AudioPlayer sInstance = new AudioPlayer();

    /** Boxed Boolean: true when the recording or playback finished normally. */
    public interface Callback {
        void onCompletion(Boolean success);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private MediaPlayer player;
    private Callback recordCallback;
    private Callback playCallback;
    private String recordPath;
    private long recordStart;
    private int recordDuration;
    private final Runnable maxTimeStop = this::stopRecord;

    public static AudioPlayer getInstance() {
        return sInstance;
    }

    /** Path of the last recording, or null. */
    public String getPath() {
        return recordPath;
    }

    /** Length of the last recording in ms. */
    public int getDuration() {
        return recordDuration;
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Records until stopRecord or the configured maximum time, then calls back (true if a recording was made). */
    public void startRecord(Callback callback) {
        stopPlay();
        stopRecord();
        recordCallback = callback;
        recordDuration = 0;
        File dir = new File(TUICore.getAppContext().getCacheDir(), "record");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        recordPath = new File(dir, "record_" + System.currentTimeMillis() + ".m4a").getPath();
        try {
            recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new MediaRecorder(TUICore.getAppContext()) : newLegacyRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            handler.postDelayed(maxTimeStop, TUIChatService.getChatConfig().getGeneralConfig().getAudioRecordMaxTime() * 1000L);
        } catch (Exception e) {
            Log.e(TAG, "startRecord failed", e);
            releaseRecorder();
            recordPath = null;
            finishRecord(false);
        }
    }

    @SuppressWarnings("deprecation")
    private static MediaRecorder newLegacyRecorder() {
        return new MediaRecorder();
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(maxTimeStop);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            // stop() throws when nothing was recorded.
            Log.e(TAG, "stopRecord failed", e);
            ok = false;
        }
        recordDuration = (int) (SystemClock.elapsedRealtime() - recordStart);
        releaseRecorder();
        finishRecord(ok);
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception ignored) {
            }
            recorder = null;
        }
    }

    private void finishRecord(final boolean success) {
        final Callback callback = recordCallback;
        recordCallback = null;
        if (callback != null) {
            handler.post(() -> callback.onCompletion(success));
        }
    }

    /** Plays path; the callback gets true at its end, false if it fails or stopPlay cuts it short. */
    public void startPlay(String path, Callback callback) {
        stopPlay();
        playCallback = callback;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> {
                releasePlayer();
                finishPlay(true);
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "startPlay failed: " + path, e);
            releasePlayer();
            finishPlay(false);
        }
    }

    public void stopPlay() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception ignored) {
        }
        releasePlayer();
        finishPlay(false);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void finishPlay(final boolean success) {
        final Callback callback = playCallback;
        playCallback = null;
        if (callback != null) {
            handler.post(() -> callback.onCompletion(success));
        }
    }
}
