package com.nortatra.xidi.ui.activity.user

import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.entity.userInfo.UserInfoEntity

internal class UserInfoSuccessHandler(private val observer: UserInfoResponseObserver<*>) : (OtherUserInfoEntity?) -> Unit {
    override fun invoke(value: OtherUserInfoEntity?) {
        // A null payload leaves the screen unchanged.
        if (value != null) {
            // Requires the entity to be a UserInfoEntity instance, or the cast throws.
            observer.activity.setUserMessage(value as UserInfoEntity)
        }
    }
}
