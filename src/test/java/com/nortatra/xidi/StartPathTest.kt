/*
 * Drives a fresh install through the guide screen. Launching shows the consent dialog, and
 * agreeing closes it without storing anything. Only tapping Enter writes has_agree_protocol and
 * opens login.
 */
package com.nortatra.xidi

import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.ui.activity.SplashToLoginActivity
import com.nortatra.xidi.ui.activity.login.LoginActivity
import com.nortatra.xidi.ui.dialog.ProtocolConfirmDialog
import com.nortatra.xidi.utils.getSpValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    @Test
    fun freshInstallShowsConsentThenEnterOpensLogin() {
        host.launch()
        val guide = host.pump()
        assertTrue(guide is SplashToLoginActivity)
        val consent = host.dialogFragments().single() as ProtocolConfirmDialog
        consent.requireView().findViewById<android.view.View>(R.id.protocol_agree_btn).tap()
        host.pump()
        assertTrue(host.dialogFragments().isEmpty())
        // Agreeing alone leaves the flag false. It is written only when Enter is tapped below.
        assertFalse(getSpValue("SaveSpKey", "has_agree_protocol", false))

        guide.findViewById<android.view.View>(R.id.enter_btn).tap()
        assertTrue(host.pump() is LoginActivity)
        // assertEquals(true, …) keeps the Boolean read from getSpValue and checks it came back
        // true.
        assertEquals(true, getSpValue("SaveSpKey", "has_agree_protocol", false))
    }
}
