/*
 * Logout callback whose success and error handlers both do nothing.
 */
package com.nortatra.xidi.manger

import com.tencent.qcloud.tuicore.interfaces.TUICallback

internal class PonyIMMangerLogoutIMCallback : TUICallback() {

    override fun onError(errorCode: Int, errorMessage: String?) {
    }

    override fun onSuccess() {
    }

}
