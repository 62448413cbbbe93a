@file:JvmName("GenderSelectorDialogKt")

package com.nortatra.xidi.ui.dialog

/**
 * JvmName keeps the Java class name GenderSelectorDialogKt rather than GenderSelectorDialogKtKt.
 */
fun newGenderSelector(genders:List<String>):GenderSelectorDialog{
    return GenderSelectorDialog(genders)
}
