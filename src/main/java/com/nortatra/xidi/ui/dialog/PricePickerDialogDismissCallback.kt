package com.nortatra.xidi.ui.dialog

import com.nortatra.xidi.extend.getVersionName
import com.nortatra.xidi.utils.putSpValue
import com.nortatra.xidi.widget.NoLeakDialogFragment

object PricePickerDialogDismissCallback: NoLeakDialogFragment.DismissCallback{
    override fun callback() {
        // The key embeds the version name, so each app version keeps its own flag.
        putSpValue("SaveSpKey", "send_bottle_tips_showed_${getVersionName()}", true)
    }

}
