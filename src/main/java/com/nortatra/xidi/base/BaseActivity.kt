/*
 * Gives screens a shared skeleton: onCreate sets a container layout with a title bar and an
 * optional subtitle, puts the subclass layout inside it, then calls the subclass hooks. Subclasses
 * supply layoutId, initView, onViewClick and initData, and override the open title methods to
 * change the bar. The hooks run in a fixed order, only after the whole view tree exists. The
 * activity is added to TxAppManager on create, handed to its finishActivity on destroy, and every
 * activity result is forwarded to UMengManger.
 */
package com.nortatra.xidi.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.gyf.immersionbar.ImmersionBar
import com.nortatra.xidi.R
import com.nortatra.xidi.TxAppManager
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.manger.UMengManger
import com.noober.background.view.BLTextView

abstract class BaseActivity : AppCompatActivity() {

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    abstract fun onViewClick()

    open fun createVM() {}

    open fun title(): String {
        return this.getString(R.string.app_name)
    }

    open fun showTitle(): Boolean {
        return true
    }

    open fun showTitleLine(): Boolean {
        return true
    }

    open fun subTitle(): String {
        return this.getString(R.string.app_name)
    }

    open fun showSubTitle(): Boolean {
        return false
    }

    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.colorPrimary)
            .navigationBarColor(R.color.colorPrimary)
            .statusBarDarkFont(false)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate and setContentView, so an override of initImmersionBar
        // runs before any view of this activity exists and must not look one up.
        initImmersionBar()
        super.onCreate(savedInstanceState)
        TxAppManager.getInstance().addActivity(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //强制竖屏
        setContentView(R.layout.activity_base_container)

        // A layoutId of 0 means there is no body layout; the container frame stays empty and only
        // the title bar shows.
        if (layoutId() != 0) {
            // Inflated with a null parent, so the layout_ attributes on the root of the subclass
            // layout are ignored and it gets the FrameLayout default params when added.
            val view = LayoutInflater.from(this).inflate(layoutId(), null)
            findViewById<FrameLayout>(R.id.activity_container).addView(view)
        }

        // showTitle is read once: when true the text, back button and optional divider are set up,
        // otherwise the whole title bar is hidden.
        val show = showTitle()
        if (show) {
            findViewById<BLTextView>(R.id.activity_title_tv).text = title()
            // Back goes through MyActivityLifecycleManger.finishCurrentActivity rather than
            // calling finish on this activity directly.
            findViewById<ImageView>(R.id.activity_title_back_btn).clickNoRepeat {
                MyActivityLifecycleManger.getInstance().finishCurrentActivity()
            }
            if (!showTitleLine()) {
                findViewById<View>(R.id.activity_title_line).gone()
            }
        }
        if (!show) {
            findViewById<ConstraintLayout>(R.id.activity_title_layout).gone()
        }

        // The click reads mClickListener when it happens, so setSubTitleClick may be called in
        // initView or later and still takes effect; with no listener the click does nothing.
        val showSub = showSubTitle()
        if (showSub) {
            findViewById<TextView>(R.id.mTvSubTitle).visible()
            findViewById<TextView>(R.id.mTvSubTitle).text = subTitle()
            findViewById<TextView>(R.id.mTvSubTitle).clickNoRepeat {
                mClickListener?.onClick(findViewById<TextView>(R.id.mTvSubTitle))
            }
        }
        if (!showSub) {
            findViewById<TextView>(R.id.mTvSubTitle).gone()
        }
        // createVM comes first so view-model subclasses already have mViewModel in initView,
        // onViewClick and initData.
        createVM()
        initView(savedInstanceState)
        onViewClick()
        initData()
    }

    /**
     * 隐藏标题栏
     */
    fun hideTitle() {
        // Needs the container layout, so call it from initView onward, not before onCreate has set
        // the content view.
        findViewById<ConstraintLayout>(R.id.activity_title_layout).gone()
    }

    /**
     * Calls with a String resolve to this overload and change the custom title text view, not the
     * window title that Activity.setTitle sets.
     */
    fun setTitle(title: String) {
        findViewById<BLTextView>(R.id.activity_title_tv).text = title
    }

    private var mClickListener: View.OnClickListener? = null

    /**
     * 设置副标题点击事件
     */
    fun setSubTitleClick(click: View.OnClickListener) {
        mClickListener = click
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMengManger.getInstance().UMShareOnActivityResult(this,requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        TxAppManager.getInstance().finishActivity(this)
    }
}
