/*
 * Success callback that hands a non-null OtherUserInfoEntity to the activity's setUserMessage; a
 * null result does nothing.
 */
package com.nortatra.xidi.ui.activity.user

import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity

internal class UserInfoSuccessHandler(private val observer: UserInfoResponseObserver<*>) : (OtherUserInfoEntity?) -> Unit {
    override fun invoke(value: OtherUserInfoEntity?) {
        if (value != null) {
            observer.activity.setUserMessage(value)
        }
    }
}
