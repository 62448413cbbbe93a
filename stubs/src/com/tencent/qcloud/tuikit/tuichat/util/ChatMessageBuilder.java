// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder: makes TUIMessageBeans on the IM stand-in's messages.
package com.tencent.qcloud.tuikit.tuichat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ChatMessageBuilder {
    private static final String TAG = "ChatMessageBuilder";

    private ChatMessageBuilder() {
    }

    /** data (UTF-8) is the message body; description is what the lists show. */
    public static TUIMessageBean buildCustomMessage(String data, String description, byte[] extension) {
        byte[] body = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
        return new TUIMessageBean(V2TIMManager.getMessageManager().createCustomMessage(body, description, extension));
    }

    public static TUIMessageBean buildTextMessage(String text) {
        return new TUIMessageBean(V2TIMManager.getMessageManager().createTextMessage(text));
    }

    /** A file: uri is sent from its path; any other uri is first copied into the cache dir. Null if it cannot be read. */
    public static TUIMessageBean buildImageMessage(Uri uri) {
        String path = null;
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (uri != null) {
            path = copyToCache(uri);
        }
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new ImageMessageBean(V2TIMManager.getMessageManager().createImageMessage(path));
    }

    private static String copyToCache(Uri uri) {
        Context context = TUICore.getAppContext();
        File dir = new File(context.getCacheDir(), "tuichat");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, "image_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getPath();
        } catch (Exception e) {
            Log.e(TAG, "copy " + uri + " failed", e);
            return null;
        }
    }

    /** A recorded voice note; duration in ms. */
    public static TUIMessageBean buildAudioMessage(String recordPath, int duration) {
        return new SoundMessageBean(V2TIMManager.getMessageManager().createSoundMessage(recordPath, duration / 1000));
    }

    /** Wraps a message from the IM in the bean of its type. */
    public static TUIMessageBean buildMessage(V2TIMMessage message) {
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return new ImageMessageBean(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return new SoundMessageBean(message);
            default:
                return new TUIMessageBean(message);
        }
    }
}
