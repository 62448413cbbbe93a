/*
 * Entry point for a tapped push notification: it takes an "ext" payload string from the launching
 * Intent and then either hands it to the running app or saves it and starts the app. It first
 * tries the "ext" extra. Then, by the platform name PushRegisterSet reports, it reads the extras
 * map of a serialized MiPushMessage for "xiaomi", or scans the bundle keys for "oppo". If
 * TxAppManager counts no open activities, the payload is stored under "notify_content" and the
 * launcher activity is started. Otherwise it is posted on the LiveEventBus channel
 * "notify_content". Either way this activity finishes at once.
 */
package com.nortatra.xidi.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.nortatra.xidi.TxAppManager;
import com.nortatra.xidi.push.PushRegisterSet;
import com.nortatra.xidi.utils.SpHelperKt;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TxNotifyPushActivity extends AppCompatActivity {
    /**
     * The payload found in onCreate. It stays null when no source yields one.
     */
    private String extContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // If "ext" holds a value that is not a String, the cast throws and the catch below
                // leaves extContent null.
                extContent = (String) bundle.get("ext");

                if (TextUtils.isEmpty(extContent)) {
                    if ("xiaomi".equals(PushRegisterSet.getSupportPushPlatform(this))) {
                        MiPushMessage miPushMessage = (MiPushMessage) bundle.getSerializable("key_message");
                        if (miPushMessage != null) {
                            Map<String, String> msgExtra = miPushMessage.getExtra();
                            extContent = msgExtra.get("ext");
                        }
                    } else if ("oppo".equals(PushRegisterSet.getSupportPushPlatform(this))) {
                        // Each key's value overwrites extContent, so the value of the last key in
                        // iteration order wins. Bundle.getString returns null for a key whose
                        // value is not a String.
                        Set<String> set = bundle.keySet();
                        if (set != null) {
                            Iterator<String> iterator = set.iterator();
                            while (iterator.hasNext()) {
                                extContent = bundle.getString(iterator.next());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Extraction errors are swallowed, so the dispatch below still runs with whatever
            // extContent holds, possibly null.
            e.printStackTrace();
        }


        if (TxAppManager.getInstance().getActivitySize() <= 0) {//应用程序未打开
            // Stored even when null or empty, unlike the running-app branch, which skips empty
            // payloads.
            SpHelperKt.putSpValue("notify_content", extContent);
            launchAPK();
        } else {//应用程序已打开，直接分发通知内容
            if (!TextUtils.isEmpty(extContent)) {
                LiveEventBus.get("notify_content").post(extContent);
            }
            finish();
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * True if any running process has the same name as this package.
     */
    public boolean isAppAlive() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void launchAPK() {
        // Finishing after the launch intent keeps this screen from staying in the back stack.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(intent);
        finish();
    }

    /**
     * Reads only the first process named after the package, and returns false if there is none.
     */
    public boolean isBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            if (runningAppProcess.processName.equals(getPackageName())) {
                return runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }

        }
        return false;
    }


    /**
     * 构造跳转到推送界面的intent，并打印其uri
     */
    public static void logNotifyPushIntentUri(Activity activity) {
        // Only logs the Intent in intent: URI form, with the component, data URI and NEW_TASK
        // flag. Nothing is started.
        Intent intent = new Intent(activity, TxNotifyPushActivity.class);
        intent.setData(Uri.parse("notifypush://com.xinmi.push/notify_push"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i("", "intentUri = " + intent.toUri(Intent.URI_INTENT_SCHEME));
    }
}
