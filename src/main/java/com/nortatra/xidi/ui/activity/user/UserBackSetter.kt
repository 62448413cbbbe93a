/*
 * Sets host.userIsBack to true only for status 0; null or any other value gives false.
 */
package com.nortatra.xidi.ui.activity.user

class UserBackSetter(private val observer: UserBackObserver) : (Int?) -> Unit {

    override fun invoke(status: Int?) {
        observer.host.userIsBack = status == 0
    }
}
