/*
 * Opens the bottle-posting screen through a headless GhostFragment so its result comes back here.
 * When that screen returns, the host's bottle list refreshes and the fragment is removed.
 */
package com.nortatra.xidi.ui.activity.user

import android.content.Intent
import android.view.View
import com.nortatra.xidi.ui.activity.bottle.PutBottleActivity
import com.wuyr.activitymessenger.ActivityMessenger
import com.wuyr.activitymessenger.GhostFragment
import com.wuyr.activitymessenger.putExtras

class PutBottleClickListener(private val host: TxUserHomeActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        val intent = Intent(host, PutBottleActivity::class.java).putExtras()
        // A headless fragment starts PutBottleActivity and receives its result
        val fragment = GhostFragment()
        // The shared request code is bumped first so this launch gets a new code.
        ActivityMessenger.sRequestCode++
        fragment.init(ActivityMessenger.sRequestCode, intent) { _ ->
            host.getBottleListFragment()?.setRefresh()
            // commitAllowingStateLoss lets the remove go through even after the activity has saved
            // its state.
            host.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        host.fragmentManager.beginTransaction()
            .add(fragment, GhostFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }
}
