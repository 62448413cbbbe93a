/*
 * Success callback that replaces the list in the adapter of the activity's image list fragment
 * with the returned medias.
 */
package com.nortatra.xidi.ui.activity.user

import com.nortatra.xidi.entity.userInfo.HpUserMediasEntity

internal class MediasSuccessHandler(private val observer: MediasResponseObserver<*>) : (HpUserMediasEntity?) -> Unit {
    override fun invoke(value: HpUserMediasEntity?) {
        // A null entity leaves the adapter's current list untouched.
        if (value != null) {
            // Throws NullPointerException if the activity has no image list fragment at this
            // point.
            observer.activity.getImgListFragment()!!.mAdapter.setList(value.medias)
        }
    }
}
