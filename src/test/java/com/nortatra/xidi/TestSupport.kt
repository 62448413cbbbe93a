package com.nortatra.xidi

import android.app.Activity
import android.view.View
import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.utils.putSpValue
import java.util.concurrent.atomic.AtomicLong

private val phones = AtomicLong(13900000000L + (System.nanoTime() / 1000) % 90000000L)

/** A phone number no other test uses. */
fun newPhone(): String = phones.incrementAndGet().toString()

/** A registered user on the server stand-in, with a complete profile. */
fun newUser(nickname: String = "测试用户", gender: String = "ZN"): Long =
    AppHost.server.addUser(newPhone(), nickname, gender, "北京市", "北京市", "1995-05-05")

/** Consent given and a session saved as the app's own login does, then the app starts from its launcher. */
fun AppHost.launchLoggedIn(userId: Long): Activity {
    putSpValue("SaveSpKey", "has_agree_protocol", true)
    UserInfoManger.instance.saveToken(AppHost.server.tokenFor(userId))
    launch()
    return pump()
}

/** A tap as a person makes it: the app ignores taps within 500 ms of the last one it took. */
fun View.tap() {
    val wait = com.nortatra.xidi.extend.lastClickTime + 510 - System.currentTimeMillis()
    if (wait > 0) Thread.sleep(wait)
    check(performClick()) { "no click listener on ${resources.getResourceEntryName(id)}" }
}

fun Activity.click(id: Int) = findViewById<View>(id).tap()

/** Text of the latest toast, the app's own toast layout included. */
fun latestToast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view
    ?.findViewById<android.widget.TextView>(R.id.toast_tv)?.text?.toString()
    ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
