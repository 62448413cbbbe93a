// Stand-in for MagicIndicator's LinePagerIndicator (...commonnavigator.indicators): a rounded line under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a rounded bar along the bottom whose ends and colour move linearly from the selected
 * title's bounds to the next one's as the pager scrolls; the library's indicator can ease each end
 * with its own interpolator, which this one lacks.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EXACTLY = 2;
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<PositionData> positions = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private int mode = MODE_NORMAL;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private float xOffset;
    private float yOffset;
    private int selected;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 10 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    public int getMode() { return mode; }

    public void setMode(int mode) {
        // Mode 1, which the library accepts as wrap-content (a line as wide as the title's
        // content), throws here.
        if (mode != MODE_NORMAL && mode != MODE_EXACTLY) throw new IllegalArgumentException("mode " + mode + " not supported.");
        this.mode = mode;
        update();
    }

    public float getLineHeight() { return lineHeight; }
    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; update(); }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; update(); }
    public float getRoundRadius() { return roundRadius; }
    public void setRoundRadius(float roundRadius) { this.roundRadius = roundRadius; invalidate(); }
    public float getXOffset() { return xOffset; }
    public void setXOffset(float xOffset) { this.xOffset = xOffset; update(); }
    public float getYOffset() { return yOffset; }
    public void setYOffset(float yOffset) { this.yOffset = yOffset; update(); }

    /** One colour per title, repeated when there are fewer colours than titles. */
    public void setColors(int... colors) {
        this.colors.clear();
        for (int c : colors) this.colors.add(c);
        update();
    }

    public List<Integer> getColors() {
        return colors;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        selected = position;
        offset = positionOffset;
        update();
    }

    @Override
    public void onPageSelected(int position) {
        if (offset == 0f) {
            selected = position;
            update();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    private void update() {
        if (positions.isEmpty()) {
            lineRect.setEmpty();
        } else {
            PositionData from = positions.get(Math.max(0, Math.min(positions.size() - 1, selected)));
            PositionData to = positions.get(Math.max(0, Math.min(positions.size() - 1, selected + 1)));
            float left = lerp(left(from), left(to), offset);
            float right = lerp(right(from), right(to), offset);
            float bottom = getHeight() - yOffset;
            lineRect.set(left, bottom - lineHeight, right, bottom);
            if (!colors.isEmpty()) {
                int c1 = colors.get(Math.abs(selected) % colors.size());
                int c2 = colors.get(Math.abs(selected + 1) % colors.size());
                paint.setColor((Integer) ARGB.evaluate(offset, c1, c2));
            }
        }
        invalidate();
    }

    private float left(PositionData p) {
        return mode == MODE_EXACTLY ? p.horizontalCenter() - lineWidth / 2f : p.mLeft + xOffset;
    }

    private float right(PositionData p) {
        return mode == MODE_EXACTLY ? p.horizontalCenter() + lineWidth / 2f : p.mRight - xOffset;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!lineRect.isEmpty()) canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
