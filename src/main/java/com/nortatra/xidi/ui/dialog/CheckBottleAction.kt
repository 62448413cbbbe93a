package com.nortatra.xidi.ui.dialog

import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.sign

class CheckBottleAction(private val observer: BottleIdObserver<*>) : () -> Unit {
    override fun invoke() {
        // The content request falls back to bottle_id 0 when there is no current bottle.
        val bottleId = observer.dialog.currentBottle?.bottle_id ?: 0
        val map = basePostBody()
        map["bottle_id"] = bottleId
        //瓶子内容
        observer.dialog.getBottleContent(map)

        //读取漂流瓶
        val mapRead = basePostBody()
        // Same bottle id as the content request; both are signed (getBottleContent signs its map).
        mapRead["bottle_id"] = bottleId
        sign(mapRead)
        observer.dialog.mViewModel.readBottle(mapRead)
    }
}
