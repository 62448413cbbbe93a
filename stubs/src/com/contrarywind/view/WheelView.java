// Stand-in for Android-PickerView's WheelView (com.contrarywind.view): draws its adapter's items, selects by drag/fling/tap, reports to OnItemSelectedListener.
package com.contrarywind.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    public enum DividerType { FILL, WRAP, CIRCLE }

    /**
     * The wheel is always seven rows high, while the library's WheelView draws eleven rows by
     * default and lets setItemsVisibleCount change that number.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final TextPaint paintCenter = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint paintOut = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller flingScroller;
    private final int touchSlop, minFling, maxFling;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private DividerType dividerType = DividerType.FILL;
    private boolean cyclic = true;
    private float lineSpacingMultiplier = 1.6f;
    private float itemHeight;
    private float scrollY;          // item n is centred when scrollY == n * itemHeight
    private int selectedIndex;
    private ValueAnimator animator;
    private VelocityTracker velocityTracker;
    private float downY, lastY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paintCenter.setTextSize(textSize);
        paintOut.setTextSize(textSize);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOut.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(0xFF2A2A2A);
        paintOut.setColor(0xFFA8A8A8);
        paintDivider.setColor(0xFFD5D5D5);
        paintDivider.setStyle(Paint.Style.STROKE);
        paintDivider.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        flingScroller = new OverScroller(context);
        updateItemHeight();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setCurrentItem(selectedIndex);
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    public void setTextColorOut(int color) {
        paintOut.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        paintDivider.setColor(color);
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type == null ? DividerType.FILL : type;
        invalidate();
    }

    /** Row height as a multiple of the text height, kept within 1..4. */
    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = Math.max(1f, Math.min(4f, multiplier));
        updateItemHeight();
        scrollY = selectedIndex * itemHeight;
        requestLayout();
        invalidate();
    }

    public final WheelAdapter<?> getAdapter() {
        return adapter;
    }

    /** Shows the new items with the first one selected. */
    public final void setAdapter(WheelAdapter<?> adapter) {
        stopAnimation();
        this.adapter = adapter;
        selectedIndex = 0;
        scrollY = 0;
        requestLayout();
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public final int getCurrentItem() {
        return selectedIndex;
    }

    /** Moves to {@code index} at once without calling the listener. */
    public final void setCurrentItem(int index) {
        stopAnimation();
        int count = count();
        selectedIndex = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        scrollY = selectedIndex * itemHeight;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void updateItemHeight() {
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        if (textHeight <= 0) textHeight = paintCenter.getTextSize(); // a renderer without font metrics
        itemHeight = textHeight * lineSpacingMultiplier;
    }

    private String label(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < count(); i++) widest = Math.max(widest, paintCenter.measureText(label(i)));
        int w = (int) Math.ceil(widest + itemHeight) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    /**
     * Every row is drawn flat at full size, whereas the library's wheel curves its rows so that
     * they shrink and crowd together towards the top and bottom edges.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float bandTop = cy - itemHeight / 2f, bandBottom = cy + itemHeight / 2f;
        int count = count();
        if (count > 0) {
            Paint.FontMetrics fm = paintCenter.getFontMetrics();
            float baselineShift = -(fm.ascent + fm.descent) / 2f;
            float avail = getWidth() - getPaddingLeft() - getPaddingRight();
            int first = (int) Math.floor((scrollY - cy) / itemHeight) - 1;
            int last = (int) Math.ceil((scrollY + cy) / itemHeight) + 1;
            for (int slot = first; slot <= last; slot++) {
                if (!cyclic && (slot < 0 || slot >= count)) continue;
                int index = ((slot % count) + count) % count;
                float y = cy + slot * itemHeight - scrollY;
                float top = y - itemHeight / 2f, bottom = y + itemHeight / 2f;
                CharSequence text = TextUtils.ellipsize(label(index), paintCenter, avail, TextUtils.TruncateAt.END);
                // the part of a row inside the centre band is drawn in the centre colour, the rest in the outer colour
                drawClipped(canvas, text, cx, y + baselineShift, top, Math.min(bottom, bandTop), paintOut);
                drawClipped(canvas, text, cx, y + baselineShift, Math.max(top, bandTop), Math.min(bottom, bandBottom), paintCenter);
                drawClipped(canvas, text, cx, y + baselineShift, Math.max(top, bandBottom), bottom, paintOut);
            }
        }
        if (dividerType == DividerType.CIRCLE) {
            canvas.drawCircle(cx, cy, itemHeight / 2f, paintDivider);
        } else {
            float left = 0, right = getWidth();
            if (dividerType == DividerType.WRAP && count > 0) {
                float half = paintCenter.measureText(label(selectedIndex)) / 2f + itemHeight / 4f;
                left = cx - half;
                right = cx + half;
            }
            canvas.drawLine(left, bandTop, right, bandTop, paintDivider);
            canvas.drawLine(left, bandBottom, right, bandBottom, paintDivider);
        }
    }

    private void drawClipped(Canvas canvas, CharSequence text, float x, float baseline, float top, float bottom, Paint paint) {
        if (bottom <= top) return;
        canvas.save();
        canvas.clipRect(0, top, getWidth(), bottom);
        canvas.drawText(text, 0, text.length(), x, baseline, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0 || !isEnabled()) return super.onTouchEvent(event);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastY = event.getY();
                }
                if (dragging) {
                    scrollBy(lastY - event.getY());
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    float vy = velocityTracker.getYVelocity();
                    float target = scrollY;
                    if (Math.abs(vy) > minFling) {
                        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                        int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((count() - 1) * itemHeight);
                        flingScroller.fling(0, (int) scrollY, 0, (int) -vy, 0, 0, min, max);
                        target = flingScroller.getFinalY();
                        flingScroller.forceFinished(true);
                    }
                    settle(Math.round(target / itemHeight));
                } else {
                    // a tap on a row above or below the centre brings that row to the centre
                    int centreSlot = Math.round(scrollY / itemHeight);
                    settle(centreSlot + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                    performClick();
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(Math.round(scrollY / itemHeight));
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void scrollBy(float dy) {
        scrollY += dy;
        if (!cyclic) scrollY = Math.max(0, Math.min((count() - 1) * itemHeight, scrollY));
        invalidate();
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Animates to the row at {@code slot}, then selects it and tells the listener. */
    private void settle(int slot) {
        int count = count();
        if (!cyclic) slot = Math.max(0, Math.min(count - 1, slot));
        final int finalSlot = slot;
        float from = scrollY, to = slot * itemHeight;
        stopAnimation();
        long duration = (long) Math.max(120, Math.min(600, Math.abs(to - from) / itemHeight * 80));
        final ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(a -> {
            scrollY = (float) a.getAnimatedValue();
            invalidate();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (animator != anim) return; // cancelled by a newer touch or setter
                animator = null;
                onSettled(finalSlot);
            }
        });
        animator = anim;
        anim.start();
    }

    private void onSettled(int slot) {
        int count = count();
        if (count == 0) return;
        selectedIndex = ((slot % count) + count) % count;
        scrollY = selectedIndex * itemHeight;
        invalidate();
        final int index = selectedIndex;
        // The listener runs on the next pass of the main loop with no added delay, whereas the
        // library posts it about 200 ms after the wheel stops.
        post(() -> {
            if (listener != null) listener.onItemSelected(index);
        });
    }

    private void stopAnimation() {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) running.cancel();
    }
}
