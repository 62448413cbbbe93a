/*
 * Handles vivo push callbacks. A notification click forwards its "ext" parameter to
 * ServiceManager, and a registration ID report tells ServiceManager whether registration
 * succeeded; both paths tag their data with "vivo".
 */
package com.nortatra.xidi.push.vivo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nortatra.xidi.push.ServiceManager;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = VivoPushReceiver.class.getSimpleName();
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        // A click forwards the "ext" parameter as the payload. If it is absent, null is passed on.
        String content = upsNotificationMessage.getParams().get("ext");
        // The skip content is used only in the debug log and is not part of the forwarded payload.
        String skipContent = upsNotificationMessage.getSkipContent();
        String message = "通知点击 msgId " + upsNotificationMessage.getMsgId() + " ;customContent=" + skipContent;
        Log.d(TAG, message);
        ServiceManager.sendPushDataToService(context, content, "vivo");
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // Success is judged only by the ID being non-null and non-empty. On failure the same
        // value, null or empty, is still passed on with a false flag.
        if (!TextUtils.isEmpty(regId)) {
            ServiceManager.registSuccessIdOrToken(regId,"vivo",true);
        } else {
            ServiceManager.registSuccessIdOrToken(regId,"vivo",false);
        }
    }
}
