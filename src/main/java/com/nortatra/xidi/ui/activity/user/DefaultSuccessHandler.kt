package com.nortatra.xidi.ui.activity.user

/**
 * Any success reloads the profile page, as the page's other actions do after they succeed.
 */
internal class DefaultSuccessHandler(private val observer: DefaultResponseObserver<*>) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        observer.activity.onResume()
    }
}
