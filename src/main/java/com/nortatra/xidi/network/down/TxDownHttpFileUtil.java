/*
 * Downloads one URL into folder/fileName on whatever thread executes run. It writes to a ".tmp"
 * sibling first and renames it only after the byte count matches any reported length.
 * openConnection resolves redirects by hand, and run streams the body and reports whole-percent
 * progress below 100. It then calls the listener with success (preceded by a final 100) or with
 * failure, and always ends with onProcessEnd. Every listener call happens on the downloading
 * thread.
 */
package com.nortatra.xidi.network.down;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载线程：把 url 下载到 folder/fileName，
 * 通过监听者回调进度、成功或失败，最后总是回调 onProcessEnd
 */
public class TxDownHttpFileUtil extends TxDownHttpCommon {
    // 最多跟随的重定向次数
    private static final int MAX_REDIRECTS = 5;

    private final String mUrl;
    private final String mFolder;
    private final String mFileName;
    /**
     * May be null, in which case every callback is skipped and the download still runs.
     */
    private final TxDownHttpFileListener mListener;
    // 是否回调下载进度
    private final boolean mNeedProgress;

    /**
     * Nothing is validated here; an empty url, folder or name fails later inside run, through
     * onSaveFailed.
     */
    public TxDownHttpFileUtil(String url, String folder, String fileName, TxDownHttpFileListener listener, boolean needProgress) {
        mUrl = url;
        mFolder = folder;
        mFileName = fileName;
        mListener = listener;
        mNeedProgress = needProgress;
    }

    @Override
    public void run() {
        File dstFile = null;
        File tmpFile = null;
        Exception error = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mFolder) || TextUtils.isEmpty(mFileName)) {
                throw new IllegalArgumentException("下载地址或保存路径为空");
            }
            File dir = new File(mFolder);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("无法创建目录 " + mFolder);
            }
            dstFile = new File(dir, mFileName);
            // 先写临时文件，下载完整后再改名，避免留下半个文件
            tmpFile = new File(dir, mFileName + ".tmp");

            connection = openConnection(mUrl);
            // getContentLength gives -1 when the length is unknown. In that case progress is never
            // reported and the completeness check below is skipped.
            long total = connection.getContentLength();
            in = new BufferedInputStream(connection.getInputStream(), BUFFERED_READER_SIZE);
            out = new BufferedOutputStream(new FileOutputStream(tmpFile), BUFFERED_READER_SIZE);

            byte[] buffer = new byte[SOCKET_BUFFER_SIZE];
            long downloaded = 0;
            int lastProgress = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downloaded += len;
                if (mNeedProgress && total > 0) {
                    // Computed in long so large files cannot overflow before the division. For
                    // example, 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
                    int progress = (int) (downloaded * 100 / total);
                    // 进度变化时才回调，100 在成功前统一回调
                    if (progress != lastProgress && progress < 100) {
                        lastProgress = progress;
                        notifyProgress(progress);
                    }
                }
            }
            out.flush();
            // Closed before the length check and rename so every buffered byte is on disk. Nulling
            // it stops the finally block from closing it again.
            out.close();
            out = null;
            // Example: 900 of 1000 bytes throws, and the tmp file is then deleted in the failure
            // branch.
            if (total > 0 && downloaded != total) {
                throw new IOException("下载不完整 " + downloaded + "/" + total);
            }
            // An existing file of the same name is removed first so the rename has a free target.
            if (dstFile.exists() && !dstFile.delete()) {
                throw new IOException("无法覆盖文件 " + dstFile.getPath());
            }
            if (!tmpFile.renameTo(dstFile)) {
                throw new IOException("无法保存文件 " + dstFile.getPath());
            }
        } catch (Exception e) {
            // Every failure lands here, including the argument check and status exceptions.
            // dstFile can still be null when validation failed.
            error = e;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        // 结果回调放在 try 之外，监听者里的异常不会被当成下载失败
        try {
            if (error == null) {
                if (mNeedProgress) {
                    notifyProgress(100);
                }
                if (mListener != null) {
                    mListener.onSaveSuccess(dstFile);
                }
            } else {
                if (tmpFile != null) {
                    tmpFile.delete();
                }
                if (mListener != null) {
                    // dstFile is null when the failure came before it was built.
                    mListener.onSaveFailed(dstFile, error);
                }
            }
        } finally {
            if (mListener != null) {
                // Runs even when a success or failure callback throws, although that exception
                // still leaves run afterwards.
                mListener.onProcessEnd();
            }
        }
    }

    /**
     * 建立连接并检查状态码，手动跟随重定向（含 http 与 https 之间的跳转）
     */
    private HttpURLConnection openConnection(String url) throws IOException, TxDownHttpStatusException {
        String current = url;
        // Allows the first request plus MAX_REDIRECTS follow-ups, so at most six requests.
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            // HttpURLConnection does not follow redirects that switch between http and https, so
            // redirects are handled by this loop instead.
            connection.setInstanceFollowRedirects(false);
            // Identity encoding keeps the body bytes equal to Content-Length, which the
            // completeness check in run compares against.
            connection.setRequestProperty("Accept-Encoding", "identity");
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return connection;
            }
            String location = connection.getHeaderField("Location");
            // The Location header is read before disconnecting; each rejected or redirected
            // response is released before the next request.
            connection.disconnect();
            boolean redirect = code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
            if (!redirect || TextUtils.isEmpty(location)) {
                throw new TxDownHttpStatusException("下载失败，状态码 " + code);
            }
            // Resolves the Location against the current URL, so a relative path keeps the current
            // scheme and host.
            current = new URL(new URL(current), location).toString();
        }
        // Reached only when the sixth response is still a redirect.
        throw new TxDownHttpStatusException("重定向次数过多");
    }

    private void notifyProgress(int progress) {
        if (mListener != null) {
            mListener.onProgressUpdate(progress);
        }
    }

    /**
     * Close errors are ignored so cleanup cannot replace the error already recorded for the
     * download.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
