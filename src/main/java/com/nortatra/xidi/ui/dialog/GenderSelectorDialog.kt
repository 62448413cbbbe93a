/*
 * Lets the user toggle three gender codes, CD, TS and ZN, starting from a list passed in through
 * the arguments. initView copies the non-empty entries into the working list genders, marks the
 * preselected codes, and wires each option to flip its code in that list and swap its circle icon.
 * Sure dismisses and hands genders to customCallback with code 0; Cancel dismisses without a
 * callback.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.noober.background.view.BLFrameLayout
import com.noober.background.view.BLTextView

class GenderSelectorDialog(): BaseDialogFragment() {
    // Kept in the arguments, so the system re-creates the dialog with them.
    constructor(selectedGenders: List<String>) : this() {
        arguments = Bundle().apply { putStringArrayList("selectedGenders", ArrayList(selectedGenders)) }
    }

    /**
     * Needs the arguments from the list constructor; a dialog created without them throws here.
     */
    private val selectedGenders: List<String> get() = requireArguments().getStringArrayList("selectedGenders")!!

    /**
     * Working selection sent back on Sure; codes other than CD, TS and ZN from the input stay in
     * it untouched, since only those three are toggled.
     */
    private var genders= ArrayList<String>()

    override fun layoutId(): Int = R.layout.dialog_gender_selector

    override fun initView() {
        for (g in selectedGenders){
            if(g.isNotEmpty())
                genders.add(g)
        }
        setOnclickNoRepeat(
            requireView().findViewById<BLFrameLayout>(R.id.cd_gender),
            requireView().findViewById<BLFrameLayout>(R.id.ts_gender),
            requireView().findViewById<BLFrameLayout>(R.id.zn_gender)
        ) {
            // Each branch treats the list as the source of truth: a present code is removed and
            // its icon set to icon_circle_def, an absent one is added with icon_circle_sel.
            // Example: input ["CD", ""] gives genders [CD]; tapping TS makes [CD, TS], then
            // tapping CD makes [TS].
            when(it.id){
                R.id.cd_gender->{
                    if(genders.contains("CD")){
                        Glide.with(this).load(R.drawable.icon_circle_def).into(requireView().findViewById<ImageView>(R.id.selected_tag_for_cd))
                        genders.remove("CD")
                    }else{
                        Glide.with(this).load(R.drawable.icon_circle_sel).into(requireView().findViewById<ImageView>(R.id.selected_tag_for_cd))
                        genders.add("CD")
                    }
                }
                R.id.ts_gender->{
                    if(genders.contains("TS")){
                        Glide.with(this).load(R.drawable.icon_circle_def).into(requireView().findViewById<ImageView>(R.id.selected_tag_for_ts))
                        genders.remove("TS")
                    }else{
                        Glide.with(this).load(R.drawable.icon_circle_sel).into(requireView().findViewById<ImageView>(R.id.selected_tag_for_ts))
                        genders.add("TS")
                    }
                }
                R.id.zn_gender->{
                    if(genders.contains("ZN")){
                        Glide.with(this).load(R.drawable.icon_circle_def).into(requireView().findViewById<ImageView>(R.id.selected_tag_for_zn))
                        genders.remove("ZN")
                    }else{
                        Glide.with(this).load(R.drawable.icon_circle_sel).into(requireView().findViewById<ImageView>(R.id.selected_tag_for_zn))
                        genders.add("ZN")
                    }
                }
            }
        }

        // Reflects only the initial list, so preselected codes show as selected when the dialog
        // opens.
        if(genders.contains("CD")){
            Glide.with(this).load(R.drawable.icon_circle_sel).into(requireView().findViewById<ImageView>(R.id.selected_tag_for_cd))
        }

        if(genders.contains("TS")){
            Glide.with(this).load(R.drawable.icon_circle_sel).into(requireView().findViewById<ImageView>(R.id.selected_tag_for_ts))
        }

        if(genders.contains("ZN")){
            Glide.with(this).load(R.drawable.icon_circle_sel).into(requireView().findViewById<ImageView>(R.id.selected_tag_for_zn))
        }

        requireView().findViewById<BLTextView>(R.id.tvCancel).clickNoRepeat {
            dismiss()
        }
        // The callback receives the genders list itself, not a copy; nothing is sent when
        // customCallback is null.
        requireView().findViewById<BLTextView>(R.id.tvSure).clickNoRepeat {
            dismiss()
            customCallback?.callback(0, genders)
        }
    }

    override fun initData() {
    }

    override fun isCancelable(): Boolean = true
}

/**
 * Same as calling the list constructor directly.
 */
fun newGenderSelector(genders:List<String>):GenderSelectorDialog{
    return GenderSelectorDialog(genders)
}
