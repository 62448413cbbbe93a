/*
 * Gathers app-wide helpers as top-level functions and extensions: centered custom toasts, killing
 * the app's processes, reading device and package info, JSON conversion, a numeric-string check,
 * dp/px conversion, opening other apps, and clipboard access. Package values come from the
 * MyApplication.app singleton, so those getters only work once that field is set. The clipboard
 * copy helpers confirm through TxToastUtils, and clearing the clipboard goes through the same copy
 * path. The plain-parameter wrappers at the end carry @JvmName so they don't clash with the
 * extensions of the same name on the JVM.
 */
package com.nortatra.xidi.extend

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.nortatra.xidi.MyApplication
import com.nortatra.xidi.R
import com.nortatra.xidi.utils.TxToastUtils
import com.luck.picture.lib.thread.PictureThreadUtils
import java.util.regex.Pattern

const val TAG = "hole_logcat"

fun logV(msg: Any?, tr: Throwable? = null) {
}

fun logI(msg: Any?, tr: Throwable? = null) {
}

fun logD(msg: Any?, tr: Throwable? = null) {
}

fun logE(msg: Any?, tr: Throwable? = null) {
}

/**
 * Empty or null content shows nothing; otherwise the toast is built and shown on the UI thread, so
 * this can be called from a background thread.
 */
fun Context.toast(content: String?, duration: Int = Toast.LENGTH_SHORT) {
    if (!content.isNullOrEmpty()) {
        PictureThreadUtils.runOnUiThread {
            val toast = Toast(this)
            val view = LayoutInflater.from(this).inflate(R.layout.toast_layout, null, false)
            val contentTv = view.findViewById<TextView>(R.id.toast_tv)
            contentTv.text = content
            toast.setDuration(duration)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.view = view
            toast.show()
        }
    }
}

/**
 * Builds the same centered custom toast from the fragment's context, but on the calling thread;
 * requireContext() throws if the fragment is not attached.
 */
fun Fragment.toast(content: String?, duration: Int = Toast.LENGTH_SHORT) {
    if (!content.isNullOrEmpty()) {
        val toast = Toast(requireContext())
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.toast_layout, null, false)
        val contentTv = view.findViewById<TextView>(R.id.toast_tv)
        contentTv.text = content
        toast.setDuration(duration)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.view = view
        toast.show()
    }
}

/**
 * Resource-id overloads use the stock system toast layout, not the custom centered one.
 */
fun Context.toast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, resId, duration).show()
}

fun Fragment.toast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(requireContext(), resId, duration).show()
}

/**
 * 杀掉所有的进程，包括本进程
 */
fun Context.killAllProcess() {
    // Other processes are killed first, because once this process is killed nothing after that
    // call runs.
    val id = Process.myPid()
    killOtherProcesses(id)
    Process.killProcess(id)
}

/**
 * Every process reported by runningAppProcesses except exceptPid is killed; if the list can't be
 * read or is null, nothing is killed.
 */
fun Context.killOtherProcesses(exceptPid: Int) {
    var processInfos: List<ActivityManager.RunningAppProcessInfo>?
    try {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        processInfos = activityManager.runningAppProcesses
    } catch (e: NullPointerException) {
        e.printStackTrace()
        processInfos = null
    }

    if (processInfos == null) return
    for (runningAppProcessInfo in processInfos) {
        // 杀掉指定的进程，一般是自己的包下面的进程
        // 排除本进程
        if (runningAppProcessInfo.pid != exceptPid) {
            Process.killProcess(runningAppProcessInfo.pid)
        }
    }
}

val deviceModel: String @JvmName("deviceModelValue") get() = getDeviceModel()
val deviceBrand: String @JvmName("deviceBrandValue") get() = getDeviceBrand()
val deviceDisplay: String @JvmName("deviceDisplayValue") get() = getDeviceDisplay()
val versionName: String @JvmName("versionNameValue") get() = getVersionName()
val versionCode: String @JvmName("versionCodeValue") get() = getVersionCode()
val channelName: String @JvmName("channelNameValue") get() = getChannelName()

fun getDeviceModel(): String {
    return android.os.Build.MODEL
}

fun getDeviceBrand(): String {
    return Build.BRAND
}

fun getDeviceDisplay(): String {
    return Build.DISPLAY
}

/**
 * 用于获取应用的 versionName
 *
 * @return 当前应用的 versionName
 */
fun getVersionName(): String {
    // Returns an empty string when the package is not found or has no versionName.
    var versionName: String
    val manager = MyApplication.app.packageManager
    try {
        val info = manager.getPackageInfo(MyApplication.app.packageName,0)
        versionName = info.versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        versionName = ""
    }

    return versionName
}

/**
 * The integer versionCode is returned as text, for example 12 becomes "12", or "" if the package
 * lookup fails.
 */
fun getVersionCode(): String {
    var code: String = ""
    val manager = MyApplication.app.packageManager
    try {
        val info = manager.getPackageInfo(MyApplication.app.packageName,0)
        code = info.versionCode.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return code
}

/**
 * Reads the CHANNEL_VALUE meta-data entry of the application from the manifest; GET_META_DATA is
 * needed or metaData is not filled in; a missing package gives "".
 */
fun getChannelName(): String {
    return try {
        val app = MyApplication.app
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        info.metaData.getString("CHANNEL_VALUE")!!
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

/**
 * A new Gson is made per call; a null receiver serializes to the text "null".
 */
fun Any?.toJson(): String {
        return Gson().toJson(this)
}

/**
 * Accepts only digits, with one optional leading sign and at most one dot; for example "-12.5"
 * passes, while "1.2.3" fails because the first dot at index 1 is not the last dot at index 3.
 */
fun String?.isNumber(): Boolean {
    if (this == null || isBlank()) {
        return false
    }
    // The fast path matches all-digit strings; any other text falls through to the character loop.
    if (Pattern.matches("[0-9]*", this)) {
        return true
    } else {
        for (i in 0 until length) {
            val isNum = Character.isDigit(this[i])
            if (!isNum) {
                if (i == 0) {
                    if (this[i] == '+' || this[i] == '-') {
                        continue
                    }
                } else if (this[i] == '.' && lastIndexOf(".") == i) {
                    continue
                }
                return false
            }
        }
        return true
    }
}


/**
 * Rounds by adding 0.5 before truncating; for example 3 dp at density 2.75 gives 8.25 + 0.5 =
 * 8.75, which becomes 8 px.
 */
fun Context.dp2px(dp: Int): Int{
    val scale = resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}

fun Fragment.dp2px(dp: Int): Int{
    val scale = resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}


/**
 * Inverse conversion with the same rounding; for example 9 px at density 2.75 gives about 3.27 +
 * 0.5, which becomes 3 dp.
 */
fun Context.px2dp(px: Int): Int{
    val scale = resources.displayMetrics.density
    return (px / scale + 0.5f).toInt();
}

fun View.dp2px(dp: Int): Int{
    val scale = resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}

fun View.px2dp(px: Int): Int{
    val scale = resources.displayMetrics.density
    return (px / scale + 0.5f).toInt();
}

/**
 * Scans the full installed-package list linearly; a null or blank name gives false without
 * querying.
 */
fun Context.checkAppInstalled(pkgName: String?): Boolean{
    if (pkgName == null || pkgName.isBlank()){
        return false
    }
    val packageManager = this.packageManager
    val pkgList: List<PackageInfo> = packageManager.getInstalledPackages(0)
    if (pkgList.isEmpty()){
        return false
    }
    for (i in pkgList.indices){
        val pi: PackageInfo = pkgList[i]
        if (pkgName == pi.packageName) return true
    }
    return false
}


/**
 * 跳转应用市场 app详情界面
 *
 * @param appPkg 目标App的包名
 */
fun Context.goToAppMarket(appPkg: String): Boolean{
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; any exception, such as
    // no app handling market: links, makes it return false.
    if (appPkg.isBlank()) return false
    var isSuccess = false
    try {
        val uriStr = "market://details?id=$appPkg"
        val uri = Uri.parse(uriStr)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        isSuccess = true
    }catch (e: Exception){}
    return isSuccess
}

/**
 * Returns an empty string on success, otherwise a user-facing message: one when WeChat is not
 * installed and another when launching fails.
 */
fun Context.jumpToWeChat(): String {
    if (!checkAppInstalled("com.tencent.mm")){
        return "检测到您手机未安装微信"
    }
    var errorTip = "跳转微信失败"
   try {
        val intent = Intent()
        // Targets WeChat's launcher activity directly, the same as tapping its home-screen icon.
        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cmp
        startActivity(intent)
        errorTip = ""
   } catch (e: Exception) {

   }
    return errorTip
}

/**
 * 将text内容复制到系统剪贴板
 */
fun Context.clipboardCopyText(text: CharSequence?){
    // The clip is stored as plain text with the label "text", replacing whatever was on the
    // clipboard, and a centered confirmation is then shown.
    val mClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    mClipboardManager.setPrimaryClip(ClipData.newPlainText("text",
        text))
    TxToastUtils.showCenterToast("已复制到剪贴板")
}

/**
 * 将text内容复制到系统剪贴板
 */
fun Context.clipboardCopyTextInvite(text: CharSequence?){
    // Same copy as clipboardCopyText, with a confirmation telling the user the share link is ready
    // to paste.
    val mClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    mClipboardManager.setPrimaryClip(ClipData.newPlainText("text",
        text))
    TxToastUtils.showCenterToast("已成功复制分享链接，前往对应平台粘贴发送即可~")
}

/**
 * 获取系统剪贴板文本
 */
fun Context.getClipboardText(): String?{
    // Only the first clip item's text is returned, converted with toString(); a missing clip, no
    // items or empty text all give null.
    val manager = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

    // 当剪切板内有数据的时候，不为空值，否则会抛出null异常。所以判断一下
    if (manager!!.primaryClip != null && manager.hasPrimaryClip()) {
        if (manager.primaryClip!!.itemCount > 0) {
            val textContent = manager.primaryClip!!.getItemAt(0).text?.toString()
            if (!TextUtils.isEmpty(textContent)) {
                return textContent
            }
        }
    }
    return null
}

/**
 * 清空剪贴板数据
 */
fun Context.clearClipboard(){
    // Clears by copying an empty string, so the copy confirmation toast also appears.
    clipboardCopyText("")
}

fun Any?.isNull(): Boolean{
    return this == null
}

@JvmName("isNullOf")
fun isNull(any: Any?) = any.isNull()

fun toast(context: Context, content: String?) = context.toast(content)

/**
 * This and the clipboard wrappers below share their extension's JVM signature, so each gets a
 * distinct name for Java callers.
 */
@JvmName("dp2pxOf")
fun dp2px(context: Context, dp: Int) = context.dp2px(dp)

@JvmName("clipboardCopyTextOf")
fun clipboardCopyText(context: Context, text: CharSequence?) = context.clipboardCopyText(text)

@JvmName("clipboardCopyTextInviteOf")
fun clipboardCopyTextInvite(context: Context, text: CharSequence?) = context.clipboardCopyTextInvite(text)
