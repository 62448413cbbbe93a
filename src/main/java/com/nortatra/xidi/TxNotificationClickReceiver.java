package com.nortatra.xidi;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.qcloud.tuicore.TUIConstants;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuiconversation.model.TxChatFriendBean;

import java.util.List;

/**
 * Handles a notification tap: brings the app forward, then opens the C2C chat named in the extras.
 */
public class TxNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //打开app
        Intent appIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        appIntent.setAction("com.chat.mainactivity");
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This replaces the earlier action, so the intent is sent as ACTION_MAIN.
        appIntent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK is needed because the start comes from a receiver context, not an activity.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limited to this package, so only this app's launcher matches and no chooser appears.
        appIntent.setPackage(context.getPackageName());
        context.startActivity(appIntent);


        //跳转指定页
        intent.getStringExtra("type");
        // The chat opens only when the extra holds a bean with a non-empty friend uid.
        TxChatFriendBean bean = intent.getParcelableExtra(TUIConstants.TUIConversation.CHAT_MESSAGE_BEAN);
        if (bean != null && !TextUtils.isEmpty(bean.getFriendUid())) {
            Bundle bundle = new Bundle();
            bundle.putInt("chatType", 1);
            bundle.putString("chatId", bean.getFriendUid());
            bundle.putString("chatName", bean.getFriendName());
            TUICore.startActivity("MyC2CChatActivity", bundle);
        }
    }

    /**
     * A non-zero isAppAlive result resends the extras to the launcher activity; zero starts the
     * package's launch intent in a new task.
     */
    public static void startActivityWithAppIsRuning(final Context context, Intent intent) {
        if (isAppAlive(context, context.getPackageName()) != 0) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.putExtras(intent.getExtras());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
        }
    }
    /**
     * getRunningTasks lists the most recent first. Returns 1 if the package owns the first task, 2
     * if it owns another of the first 20, else 0, also when the list is empty.
     */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(20);
        if (!runningTasks.isEmpty() && runningTasks.get(0).topActivity.getPackageName().equals(packageName)) {
            return 1;
        }
        for (ActivityManager.RunningTaskInfo info : runningTasks) {
            if (info.topActivity.getPackageName().equals(packageName)) {
                return 2;
            }
        }
        return 0;
    }

}
