// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a FrameLayout hosting its navigator; bind(indicator, ViewPager2) links it to a pager.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

public class MagicIndicator extends FrameLayout {
    private IPagerNavigator navigator;
    private ViewPager2 boundPager;
    private ViewPager2.OnPageChangeCallback boundCallback;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ties {@code indicator} to {@code pager}: page changes move the indicator, and a title without its own click
     * listener moves the pager (see {@link #selectPage}). A later bind replaces the earlier one; a null pager unbinds.
     */
    public static void bind(final MagicIndicator indicator, ViewPager2 pager) {
        if (indicator.boundPager != null) {
            indicator.boundPager.unregisterOnPageChangeCallback(indicator.boundCallback);
        }
        indicator.boundPager = pager;
        indicator.boundCallback = null;
        if (pager == null) return;
        indicator.boundCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        };
        pager.registerOnPageChangeCallback(indicator.boundCallback);
        indicator.onPageSelected(pager.getCurrentItem());
    }

    /** Moves the bound pager to {@code index} (its callback then moves the indicator), or just the indicator if unbound. */
    public void selectPage(int index) {
        if (boundPager != null) {
            boundPager.setCurrentItem(index);
        } else {
            onPageSelected(index);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        if (navigator != null) navigator.onPageSelected(position);
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) navigator.onPageScrollStateChanged(state);
    }

    public IPagerNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(IPagerNavigator navigator) {
        if (this.navigator == navigator) return;
        if (this.navigator != null) this.navigator.onDetachFromMagicIndicator();
        this.navigator = navigator;
        removeAllViews();
        if (navigator instanceof View) {
            addView((View) navigator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (navigator != null) {
            navigator.onAttachToMagicIndicator();
            if (boundPager != null) navigator.onPageSelected(boundPager.getCurrentItem());
        }
    }
}
