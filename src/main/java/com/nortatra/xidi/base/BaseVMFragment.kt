/*
 * Gives a BaseFragment a fragment-scoped view model created in createVM from the type argument via
 * getVmClazz. The model's loading codes drive one loading dialog: 1 non-cancellable, 2
 * cancellable, any other value dismisses. Subclasses register further observers in
 * registerVMObserve, which is called once the loading observer is in place.
 */
package com.nortatra.xidi.base

import androidx.lifecycle.ViewModelProvider

import com.nortatra.xidi.R
import com.nortatra.xidi.extend.getVmClazz
import com.nortatra.xidi.widget.AlertDialog

abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {
    private var mLoadingDialog: AlertDialog? = null
    lateinit var mViewModel: VM

    /**
     * Final, so every subclass gets mViewModel and the loading observer before its own observers.
     */
    final override fun createVM() {
        mViewModel = ViewModelProvider(this).get(getVmClazz(this))
        mViewModel.loading.observe(this, { code ->
            when (code) {
                1 -> showLoading(false)
                2 -> showLoading(true)
                else -> dismissLoading()
            }
        })
        registerVMObserve()
    }

    abstract fun registerVMObserve()

    fun showLoading(cancelable: Boolean, cancelRequest: Boolean = true) {
        // Only one dialog exists at a time; requireContext needs the fragment to be attached when
        // this runs.
        if (mLoadingDialog == null) {
            mLoadingDialog = AlertDialog.Builder(requireContext(), R.style.dialogTransparent)
                    .setContentView(R.layout.dialog_fragment_loading)
                    .fullWidth()
                    .setCancelable(cancelable)
                    .setOnCancelListener {
                        // A cancelled dialog is gone, so the next loading request shows a new one.
                        mLoadingDialog = null
                        // Cancelling the dialog, when cancelable, stops every job in jobList
                        // unless cancelRequest is false.
                        if (cancelRequest) {
                            mViewModel.cancelAllRequest()
                        }
                    }
                    .show()
        }
    }

    fun dismissLoading() {
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ensures the loading dialog is closed when the fragment is destroyed.
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
    }
}
