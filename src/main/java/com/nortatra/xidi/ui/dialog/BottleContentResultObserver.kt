/*
 * Passes each bottle-content response to parseResult with a success handler and an error handler;
 * the error handler also gets the response itself, for its message.
 */
package com.nortatra.xidi.ui.dialog

import androidx.lifecycle.Observer
import com.nortatra.xidi.entity.wine.BottleContentEntity
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.network.ApiResponse

class BottleContentResultObserver(val dialog: BottleContentDialog) : Observer<ApiResponse<BottleContentEntity>> {
    override fun onChanged(it: ApiResponse<BottleContentEntity>) {
        it.parseResult(BottleContentResultSuccessHandler(this), BottleContentResultErrorHandler(this, it))
    }
}
