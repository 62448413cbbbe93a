// Stand-in for ActivityMessenger (com.wuyr.activitymessenger): extras from pairs, reified startActivity, results via a GhostFragment.
package com.wuyr.activitymessenger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.Serializable

/** Puts each pair as an extra, picking the Intent.putExtra overload for the value's type; a null value puts null. */
@Suppress("UNCHECKED_CAST")
fun Intent.putExtras(vararg params: Pair<String, Any?>): Intent {
    for ((key, value) in params) {
        when (value) {
            null -> putExtra(key, null as String?)
            is String -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Short -> putExtra(key, value)
            is Byte -> putExtra(key, value)
            is Char -> putExtra(key, value)
            is CharSequence -> putExtra(key, value)
            is Bundle -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is IntArray -> putExtra(key, value)
            is LongArray -> putExtra(key, value)
            is BooleanArray -> putExtra(key, value)
            is FloatArray -> putExtra(key, value)
            is DoubleArray -> putExtra(key, value)
            is ShortArray -> putExtra(key, value)
            is ByteArray -> putExtra(key, value)
            is CharArray -> putExtra(key, value)
            is Array<*> -> when {
                value.javaClass.componentType == String::class.java -> putExtra(key, value as Array<String>)
                Parcelable::class.java.isAssignableFrom(value.javaClass.componentType!!) ->
                    putExtra(key, value as Array<Parcelable>)
                CharSequence::class.java.isAssignableFrom(value.javaClass.componentType!!) ->
                    putExtra(key, value as Array<CharSequence>)
                else -> putExtra(key, value as Serializable)
            }
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("extra \"$key\": unsupported type ${value.javaClass.name}")
        }
    }
    return this
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java).putExtras(*params)
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(Intent(requireContext(), T::class.java).putExtras(*params))
}

/** Starts T; [callback] gets the result Intent when T finishes with RESULT_OK, otherwise null. */
inline fun <reified T : Activity> FragmentActivity.startActivityForResult(
    vararg params: Pair<String, Any?>, noinline callback: (Intent?) -> Unit
) {
    ActivityMessenger.startActivityForResult<T>(this, *params, callback = callback)
}

inline fun <reified T : Activity> Fragment.startActivityForResult(
    vararg params: Pair<String, Any?>, noinline callback: (Intent?) -> Unit
) {
    ActivityMessenger.startActivityForResult<T>(requireActivity(), *params, callback = callback)
}

/** Finishes with RESULT_OK and [intent] as the result. */
fun Activity.finish(intent: Intent) {
    setResult(Activity.RESULT_OK, intent)
    finish()
}

object ActivityMessenger {
    /** The last request code handed to a GhostFragment; callers may advance it themselves. */
    var sRequestCode = 0

    inline fun <reified T : Activity> startActivityForResult(
        starter: FragmentActivity, vararg params: Pair<String, Any?>, noinline callback: (Intent?) -> Unit
    ) {
        startActivityForResult(starter, Intent(starter, T::class.java).putExtras(*params), callback)
    }

    /** Adds a GhostFragment to [starter] that starts [intent], hands the result to [callback] and removes itself. */
    @Suppress("DEPRECATION")
    fun startActivityForResult(starter: Activity, intent: Intent, callback: (Intent?) -> Unit) {
        val fragmentManager = starter.fragmentManager
        val fragment = GhostFragment()
        sRequestCode = (sRequestCode + 1) and 0xFFFF
        fragment.init(sRequestCode, intent) { result ->
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            callback(result)
        }
        fragmentManager.beginTransaction().add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
    }
}

/** A view-less platform fragment that starts its Intent once attached and passes the matching result on. */
@Suppress("DEPRECATION")
class GhostFragment : android.app.Fragment() {
    private var requestCode = -1
    private var intent: Intent? = null
    private var callback: ((Intent?) -> Unit)? = null

    fun init(requestCode: Int, intent: Intent, callback: (Intent?) -> Unit) {
        this.requestCode = requestCode
        this.intent = intent
        this.callback = callback
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val toStart = intent ?: return
        intent = null
        startActivityForResult(toStart, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != this.requestCode) return
        val deliver = callback ?: return
        callback = null
        deliver(if (resultCode == Activity.RESULT_OK) data else null)
    }
}
