/*
 * Static helpers that connect Banner widgets to data lists: an image carousel of VIP product
 * pictures, a clickable image carousel that reports taps to a listener, and a text ticker of
 * invitation messages. Each setter installs an anonymous adapter with looping turned on, sets the
 * indicator colours and the loop and scroll times, then starts the banner. setBanner and
 * setBannerText then stop that banner again when their list has zero or one item. The generateSp
 * overloads colour given names inside a string with touchable spans whose click handlers do
 * nothing.
 */
package com.nortatra.xidi.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.nortatra.xidi.R;
import com.nortatra.xidi.entity.CommBean;
import com.nortatra.xidi.entity.InviteDateEntity;
import com.nortatra.xidi.entity.vip.VipProductInfoEntity;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class JavaHelper {
    /**
     * Shows each item's image stretched with FIT_XY, looping every 5000 ms with a 500 ms slide.
     * The start position is initIndex plus one.
     */
    public static void VipProductDesBanner(Banner banner, List<VipProductInfoEntity.VipGood.VipItem> vipItems, int initIndex) {
        banner.setStartPosition(initIndex + 1);
        banner.setAdapter(new BannerImageAdapter<VipProductInfoEntity.VipGood.VipItem>(vipItems) {
            @Override
            public void onBindView(BannerImageHolder holder, VipProductInfoEntity.VipGood.VipItem data, int position, int size) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(holder.itemView)
                        .load(data.getImg())
                        .into(holder.imageView);
            }
        }, true); //无限轮播
        banner
                .setIndicatorNormalColorRes(R.color.vip_product_banner_indicator_normal)
                .setIndicatorSelectedColorRes(R.color.vip_product_banner_indicator_selected)
                .setLoopTime(5000)
                .setScrollTime(500)
                .start();
    }

    /**
     * Callback for setBanner; it receives the tapped banner's title and link as CommBean.Banner
     * returns them.
     */
    public interface IAddListListener {
        void onBannerClick(String title,String link);
    }

        /**
         * Shows CommBean banners centre-cropped and loads each image with Glide. Taps go to
         * listener, so listener must be non-null before any image is tapped. The banner loops
         * every 6000 ms with a 300 ms scroll.
         */
        public static void setBanner (final Banner banner, List<CommBean.Banner> banners,
                final IAddListListener listener){
            banner.setAdapter(new BannerImageAdapter<CommBean.Banner>(banners) {
                @Override
                public void onBindView(BannerImageHolder holder, CommBean.Banner data, int position, int size) {
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(holder.itemView)
                            .load(data.getImage())
                            .into(holder.imageView);
                    // The click listener is replaced on every bind, so a reused holder reports the
                    // item it is showing now, not the one it was first bound to.
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onBannerClick(data.getTitle(),data.getLink());
                        }
                    });
                }
            }, true);
            //无限轮播
            banner
                    .setIndicatorNormalColorRes(R.color.vip_product_banner_indicator_normal)
                    .setIndicatorSelectedColorRes(R.color.vip_product_banner_indicator_selected)
                    .setLoopTime(6000)
                    .setScrollTime(300)
                    .start();
//设置轮播数量为1，自动调用stop()，停止滚动。
            try {
                // With zero or one banner, the loop that start() began just above is halted;
                // otherwise start() is called a second time. Any exception thrown by these calls
                // is caught and ignored.
                if (banners.isEmpty() || banners.size() == 1) {
                    banner.stop();
                    banner.stopNestedScroll();
                } else {
                    banner.start();
                }
            } catch (Exception e) {

            }
        }

    /**
     * Runs a single-line ticker of invitation messages, starting at position 1 and advancing every
     * 3000 ms with a 300 ms scroll. Unlike setBanner, the stop check below is not wrapped in a try
     * block.
     */
    public static void setBannerText(Banner banner,List<InviteDateEntity.InviteShow> inviteShow) {
        banner.setStartPosition(1);
        banner.setAdapter(new HpBannerTextAdapter<InviteDateEntity.InviteShow>(inviteShow) {
            @Override
            public void onBindView(HpBannerTextHolder holder, InviteDateEntity.InviteShow data, int position, int size) {
                // Touch handling is set up again on each bind because holders are reused. With
                // force-event-to-parent off, the text view handles its own touches on the spans.
                holder.textView.setMovementMethodDefault();
                holder.textView.setNeedForceEventToParent(false);
                // Example: invite_user "A" and inviter "B" give "A 邀请 B 加入喜帝天使", and generateSp
                // colours the "A" and the "B".
                holder.textView.setText(generateSp(banner.getContext(),data.getInvite_user() + " 邀请 " + data.getInviter() + " 加入喜帝天使",data.getInvite_user(),data.getInviter()));
            }
        }, true);
        //无限轮播
        banner
                .setIndicatorNormalColorRes(R.color.vip_product_banner_indicator_normal)
                .setIndicatorSelectedColorRes(R.color.vip_product_banner_indicator_selected)
                .setLoopTime(3000)
                .setScrollTime(300)
                .start();
//设置轮播数量为1，自动调用stop()，停止滚动。
        if (inviteShow.isEmpty() || inviteShow.size() == 1) {
            banner.stop();
            banner.stopNestedScroll();
        } else {
            banner.start();
        }
    }

    /**
     * Colours the first occurrence of sp1 and of sp2 in text. Each span uses confirm_text_color as
     * its text colour and transparent as its background colour. An empty or null name, or one not
     * found in text, adds no span.
     */
    private static SpannableString generateSp(Context context,String text,String sp1,String sp2) {
        SpannableString sp = new SpannableString(text);
        // The span runs from indexOf(sp1) to that index plus sp1's length; for "A 邀请 B …" with sp1
        // "A", that is 0 to 1.
        if (!TextUtils.isEmpty(sp1)&&text.contains(sp1)) {
            sp.setSpan(new QMUITouchableSpan(
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.transparent),
                    ContextCompat.getColor(context, R.color.transparent)) {
                @Override
                public void onSpanClick(View widget) {
                }
            }, text.indexOf(sp1), text.indexOf(sp1) + sp1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // If sp2 equals sp1, indexOf finds the same first occurrence again, so a repeated name is
        // coloured only once and its second appearance stays plain.
        if (!TextUtils.isEmpty(sp2)&&text.contains(sp2)) {
            sp.setSpan(new QMUITouchableSpan(
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.transparent),
                    ContextCompat.getColor(context, R.color.transparent)) {
                @Override
                public void onSpanClick(View widget) {
                }
            }, text.indexOf(sp2), text.indexOf(sp2) + sp2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Public four-name variant. sp1 to sp3 mark their first occurrence in text, and sp4 marks its
     * last, so a name that appears twice can be coloured at its final position.
     */
    public static SpannableString generateSp(Context context, String text, String sp1, String sp2, String sp3, String sp4) {
        SpannableString sp = new SpannableString(text);
        if (!TextUtils.isEmpty(sp1) && text.contains(sp1)) {
            sp.setSpan(new QMUITouchableSpan(
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.transparent),
                    ContextCompat.getColor(context, R.color.transparent)) {
                @Override
                public void onSpanClick(View widget) {
                }
            }, text.indexOf(sp1), text.indexOf(sp1) + sp1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(sp2) && text.contains(sp2)) {
            sp.setSpan(new QMUITouchableSpan(
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.transparent),
                    ContextCompat.getColor(context, R.color.transparent)) {
                @Override
                public void onSpanClick(View widget) {
                }
            }, text.indexOf(sp2), text.indexOf(sp2) + sp2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(sp3) && text.contains(sp3)) {
            sp.setSpan(new QMUITouchableSpan(
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.transparent),
                    ContextCompat.getColor(context, R.color.transparent)) {
                @Override
                public void onSpanClick(View widget) {
                }
            }, text.indexOf(sp3), text.indexOf(sp3) + sp3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Example: in "X 邀请 X", sp4 "X" gets lastIndexOf, so its span covers the second X, while
        // an sp1 of "X" would cover the first.
        if (!TextUtils.isEmpty(sp4) && text.contains(sp4)) {
            sp.setSpan(new QMUITouchableSpan(
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.confirm_text_color),
                    ContextCompat.getColor(context, R.color.transparent),
                    ContextCompat.getColor(context, R.color.transparent)) {
                @Override
                public void onSpanClick(View widget) {
                }
            }, text.lastIndexOf(sp4), text.lastIndexOf(sp4) + sp4.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

}
