/*
 * Applies a parsed bottle entity to the dialog: a new bottle is shown, while an id of 0, a repeat
 * of the shown bottle, or a missing entity on a type 1 dialog closes it.
 */
package com.nortatra.xidi.ui.dialog

import com.nortatra.xidi.entity.wine.BottleContentEntity
import com.nortatra.xidi.extend.toast

class BottleContentResultSuccessHandler(private val observer: BottleContentResultObserver) : (BottleContentEntity?) -> Unit {
    override fun invoke(entity: BottleContentEntity?) {
        if (entity != null) {
            //可能没有了
            if (entity.bottle_id == 0) {
                observer.dialog.mOverDialogListener?.invoke(true)
                observer.dialog.dismissAllowingStateLoss()
            } else {
                //你想看的和当前瓶子相同
                if (observer.dialog.currentBottle != null && entity.bottle_id == observer.dialog.currentBottle!!.bottle_id) {
                    observer.dialog.mOverDialogListener?.invoke(true)
                    observer.dialog.dismissAllowingStateLoss()
                }
                else {
                    // The entity becomes currentBottle before it is shown, so a later response
                    // with this same id closes the dialog through the branch above.
                    observer.dialog.setLastShowState(entity.bottle_id)
                    observer.dialog.currentBottle = entity
                    observer.dialog.showBottleContent(entity)
                }
            }
        } else {
            // With no entity, type 1 closes the dialog; any other type stays open and only toasts
            // that every bottle has been seen.
            if (observer.dialog.type == 1) {
                observer.dialog.mOverDialogListener?.invoke(true)
                observer.dialog.dismissAllowingStateLoss()
            } else {
                observer.dialog.toast("瓶子已经全部看完")
            }
        }

    }
}
