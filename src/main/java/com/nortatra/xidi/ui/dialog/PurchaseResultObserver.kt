/*
 * Passes each purchase response to parseResult with the purchase success and error handlers, both
 * built on this observer so they can reach the dialog.
 */
package com.nortatra.xidi.ui.dialog

import androidx.lifecycle.Observer
import com.nortatra.xidi.entity.vip.WXPurchaseContentEntity
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.network.ApiResponse

class PurchaseResultObserver(val dialog: BottleContentDialog) : Observer<ApiResponse<WXPurchaseContentEntity>> {
    override fun onChanged(it: ApiResponse<WXPurchaseContentEntity>) {
        it.parseResult(PurchaseSuccessHandler(this), PurchaseErrorHandler(this))
    }
}
