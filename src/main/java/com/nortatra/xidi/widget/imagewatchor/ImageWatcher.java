/*
 * Full-screen viewer that pages through image sources in a ViewPager over a black background, with
 * a "current/total" label when there is more than one. show() copies the list, resets state and
 * fades the whole view in; a tap on an image or the back key fades it out and then hides it. Both
 * fades use one ValueAnimator that reports progress and completion to the state listener, along
 * with the position and source string captured when the fade began. Page ImageViews are tracked by
 * position so the animation can pass the current one.
 */
package com.nortatra.xidi.widget.imagewatchor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看大图: ViewPager 逐张显示图片, 单击或返回键退出.
 * 图片由 {@link Loader} 加载, 进入/退出过程通过 {@link OnStateChangedListener} 回调
 */
public class ImageWatcher extends FrameLayout {

    /** 动作: 进入显示 */
    public static final int STATE_ENTER_DISPLAYING = 3;
    /** 动作: 退出隐藏 (onStateChanged 收到时退出动画已结束) */
    public static final int STATE_EXIT_HIDING = 4;

    /**
     * Duration shared by the fade-in and the fade-out.
     */
    private static final long ANIM_DURATION = 200;

    /**
     * 图片加载器
     */
    public interface Loader {
        /**
         * 把 source 加载进 target, 失败时显示 errorRes (0 表示不设置)
         */
        void load(Context context, Object source, ImageView target, @DrawableRes int errorRes);
    }

    /**
     * 进入/退出状态回调
     */
    public interface OnStateChangedListener {
        /** 动画进行中, animatedValue 0..1 为显示程度 */
        void onStateChangeUpdate(ImageWatcher imageWatcher, ImageView clicked, int position, String uri, float animatedValue, int actionTag);

        /** 动画结束 */
        void onStateChanged(ImageWatcher imageWatcher, int position, String uri, int actionTag);
    }

    /**
     * 图片长按回调
     */
    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView v, String url, int pos);
    }

    private final ViewPager vPager;
    private final TextView tCurrentIdx;
    private final List<Object> dataList = new ArrayList<>();
    /**
     * Maps each page position to its live ImageView; filled in instantiateItem and pruned in
     * destroyItem.
     */
    private final SparseArray<ImageView> pageViews = new SparseArray<>();

    private Loader loader;
    private int errorImageRes;
    private OnStateChangedListener stateChangedListener;
    private OnPictureLongPressListener pictureLongPressListener;
    private ValueAnimator animator;
    /**
     * Set when a fade-out starts and cleared by show(); blocks repeated exits and lets back
     * presses pass through during the fade.
     */
    private boolean exiting;

    public ImageWatcher(@NonNull Context context) {
        this(context, null);
    }

    public ImageWatcher(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageWatcher(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        // Lets requestFocus() in show() take focus so back key events reach dispatchKeyEvent.
        setFocusableInTouchMode(true);

        vPager = new ViewPager(context);
        addView(vPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Keeps the page label in step with swipes.
        vPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshIndex();
            }
        });

        // 页码 "当前/总数", 多于一张时显示
        tCurrentIdx = new TextView(context);
        tCurrentIdx.setTextColor(Color.WHITE);
        tCurrentIdx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams idxParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        idxParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        addView(tCurrentIdx, idxParams);
        tCurrentIdx.setVisibility(GONE);
    }

    /**
     * 加载失败时显示的图片
     */
    public void setErrorImageRes(@DrawableRes int resId) {
        errorImageRes = resId;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateChangedListener = listener;
    }

    public void setOnPictureLongPressListener(OnPictureLongPressListener listener) {
        pictureLongPressListener = listener;
    }

    /**
     * 显示图片列表, 从 position 开始 (越界时取第一张)
     */
    public void show(List<?> list, int position) {
        // The list is copied, so later changes to the caller's list are not seen; a null list
        // leaves the viewer empty.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        // Example: with 3 items, position 5 or -1 becomes 0.
        if (position < 0 || position >= dataList.size()) {
            position = 0;
        }
        exiting = false;
        // Old position-to-view entries belong to the previous adapter and are dropped before the
        // new one builds pages.
        pageViews.clear();
        vPager.setAdapter(new ImagePagerAdapter());
        vPager.setCurrentItem(position, false);
        refreshIndex();
        setVisibility(VISIBLE);
        requestFocus();
        // The fade-in always starts from fully transparent.
        runAnimation(0f, 1f, STATE_ENTER_DISPLAYING);
    }

    /**
     * 退出: 淡出结束后隐藏自己并回调 STATE_EXIT_HIDING
     */
    private void exit() {
        if (exiting) return;
        exiting = true;
        // Fading out from the current alpha lets an interrupted fade-in reverse without a jump,
        // e.g. from 0.4 down to 0.
        runAnimation(getAlpha(), 0f, STATE_EXIT_HIDING);
    }

    private void runAnimation(float from, float to, final int actionTag) {
        // Listeners are removed before cancel(), which would otherwise run the old end handler,
        // setting its final alpha, possibly hiding the view and reporting a state change.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // Position and source are fixed when the fade starts; a swipe during the fade does not
        // change what the listener receives.
        final int position = vPager.getCurrentItem();
        final String uri = uriAt(position);
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setAlpha(value);
                // The page view may not exist yet; then progress updates are skipped while the end
                // callback still fires.
                ImageView current = pageViews.get(position);
                if (stateChangedListener != null && current != null) {
                    stateChangedListener.onStateChangeUpdate(ImageWatcher.this, current, position, uri, value, actionTag);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                setAlpha(to);
                // Only the fade-out hides the view, and visibility is updated before
                // onStateChanged runs.
                if (actionTag == STATE_EXIT_HIDING) {
                    setVisibility(GONE);
                }
                if (stateChangedListener != null) {
                    stateChangedListener.onStateChanged(ImageWatcher.this, position, uri, actionTag);
                }
            }
        });
        animator.start();
    }

    /**
     * 显示中按返回键退出
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While visible and not exiting, both down and up back events are consumed; only an
        // uncanceled up starts the exit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE && !exiting) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                exit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is dropped without its listeners, so a fade cut short by detaching neither
        // hides the view nor reports its end.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Out-of-range positions, including any in an empty list, give ""; elements go through
     * String.valueOf, so a null element gives "null".
     */
    private String uriAt(int position) {
        if (position < 0 || position >= dataList.size()) return "";
        return String.valueOf(dataList.get(position));
    }

    private void refreshIndex() {
        int size = dataList.size();
        // Example: the second of 3 images shows "2/3"; zero or one image hides the label.
        if (size > 1) {
            tCurrentIdx.setText((vPager.getCurrentItem() + 1) + "/" + size);
            tCurrentIdx.setVisibility(VISIBLE);
        } else {
            tCurrentIdx.setVisibility(GONE);
        }
    }

    /**
     * A new adapter is made in each show() and reads dataList directly.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageViews.put(position, iv);

            Object source = dataList.get(position);
            // Without a loader or with a null source, the error image is shown if one is set;
            // otherwise the page stays blank.
            if (loader != null && source != null) {
                loader.load(container.getContext(), source, iv, errorImageRes);
            } else if (errorImageRes != 0) {
                iv.setImageResource(errorImageRes);
            }

            // 单击退出
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
            // 长按: 有图片长按监听时交给它, 否则交给 ImageWatcher 自身的长按监听
            iv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (pictureLongPressListener != null) {
                        pictureLongPressListener.onPictureLongPress(iv, uriAt(position), position);
                        return true;
                    }
                    // Falls back to ImageWatcher's own long-click handling.
                    return ImageWatcher.this.performLongClick();
                }
            });
            return iv;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            // The entry is removed only if it still maps to this view, so a newer view registered
            // for the same position stays.
            if (pageViews.get(position) == object) {
                pageViews.remove(position);
            }
        }
    }
}
