/*
 * Handles the VIP product-info API response. A success goes to VipProductInfoSuccessHandler, which
 * is given this observer and so reaches the activity. An error shows a toast.
 */
package com.nortatra.xidi.ui.activity.vip

import androidx.lifecycle.Observer
import com.nortatra.xidi.entity.vip.VipProductInfoEntity
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.network.ApiResponse

class VipProductInfoObserver(val activity: VipPurchaseActivity) : Observer<ApiResponse<VipProductInfoEntity>> {
    override fun onChanged(response: ApiResponse<VipProductInfoEntity>) {
        // Only the error message is shown; the second error-callback argument is ignored.
        response.parseResult(VipProductInfoSuccessHandler(this), onError = { errorMsg, _ -> activity.toast(errorMsg) })
    }
}
