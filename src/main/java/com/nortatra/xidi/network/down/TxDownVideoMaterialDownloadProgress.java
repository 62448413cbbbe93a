/*
 * Downloads a file for one material into an app-specific external folder and relays progress,
 * success and failure to a listener. start() picks the folder and suffix from the URL, makes sure
 * the folder exists, then submits a TxDownHttpFileUtil task to a static pool shared by all
 * instances. The task reports through an anonymous TxDownHttpFileListener. Success or failure
 * detaches the listener through stop(), and onProcessEnd clears the busy flag so start() can run
 * again.
 */
package com.nortatra.xidi.network.down;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs one download on the shared pool and forwards progress and result to the listener passed to
 * start().
 */
public class TxDownVideoMaterialDownloadProgress {
    public interface Downloadlistener{
        void onDownloadProgress(int progress);
        void onDownloadSuccess(String path);
        void onDownloadFail(String errorMsg);
    }
    public static String DOWNLOAD_FILE_POSTFIX = ".mp3";
    public static String ONLINE_MATERIAL_FOLDER = "music";
    private String mMaterialId;
    private Downloadlistener mListener;
    private String mUrl;
    private boolean mProcessing;//判断视频正在执行
    private static DownloadThreadPool sDownloadThreadPool;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the processor count, for example 9 on an 8-core device; it is used as
     * both the core and the maximum pool size.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    public TxDownVideoMaterialDownloadProgress(String materialId,String url) {
        mMaterialId = materialId;
        mUrl = url;
        mProcessing = false;
    }
    public void start(Downloadlistener listener){
        // Returns silently, with no failure callback, when there is no listener or URL, or while
        // an earlier download on this object has not yet reported onProcessEnd.
        if(listener == null || TextUtils.isEmpty(mUrl) || mProcessing){
            return;
        }
        mListener = listener;
        mProcessing = true;
        mListener.onDownloadProgress(0);
        TxDownHttpFileListener httpFileListener = new TxDownHttpFileListener() {
            @Override
            public void onSaveSuccess(File file) {
                mListener.onDownloadSuccess(file.getPath());
                // Clears the listener after the callback, but mProcessing stays true until
                // onProcessEnd arrives.
                stop();
            }

            @Override
            public void onSaveFailed(File file, Exception e) {
                mListener.onDownloadFail("下载失败");
                stop();
            }

            @Override
            public void onProgressUpdate(int progress) {
                mListener.onDownloadProgress(progress);
            }

            @Override
            public void onProcessEnd() {
                mProcessing = false;
            }
        };
        // An .apk URL gets its own folder and suffix for this download only.
        String folder = ONLINE_MATERIAL_FOLDER;
        String postfix = DOWNLOAD_FILE_POSTFIX;
        if (mUrl.endsWith(".apk")){
            // For example, materialId 7 is saved as 7.apk under yuyinUpdata, or otherwise as 7.mp3
            // under music.
            folder="yuyinUpdata";
            postfix=".apk";
        }
        File saveRoot = TxDownVideoDeviceUtil.getExternalFilesDir(TxDownVideoUtil.getContext(),folder);
        // A null directory, or one whose name starts with "null", is reported as a storage
        // failure, and the flag is reset so a later start() can retry.
        if (saveRoot != null && !saveRoot.getName().startsWith("null")) {
            if (!saveRoot.exists()) {
                saveRoot.mkdirs();
            }
        } else {
            mProcessing = false;
            mListener.onDownloadFail("存储空间不足");
            stop();
            return;
        }
        getThreadExecutor().execute(new TxDownHttpFileUtil(mUrl, saveRoot.getPath(), mMaterialId + postfix, httpFileListener,true));

    }
    /**
     * Only detaches the listener; the task already submitted to the pool keeps running.
     */
    public void stop(){
        mListener = null;

    }
    /**
     * One pool serves every download; it is rebuilt if it has been shut down.
     */
    public static synchronized ThreadPoolExecutor getThreadExecutor() {

        if (null == sDownloadThreadPool || sDownloadThreadPool.isShutdown()) {
            sDownloadThreadPool = new DownloadThreadPool(CORE_POOL_SIZE);
        }
        return sDownloadThreadPool;
    }

    public static class DownloadThreadPool extends ThreadPoolExecutor {

        public DownloadThreadPool(int corePoolSize) {
            // The deque is unbounded, so while the pool is running, extra downloads wait in the
            // queue rather than being rejected.
            super(corePoolSize, corePoolSize, 0,
                    TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), Executors.defaultThreadFactory(),
                    new DiscardOldestPolicy());
        }

    }

}
