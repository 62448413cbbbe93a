/*
 * Draws adapter item views as a vertical wheel centered on currentItem, without adding them to the
 * view tree. buildItems binds views for the rows around the current one, measureItems sizes them
 * and takes the row height from the current item, and onDraw translates the canvas to each row's
 * slot. Touches go through a GestureDetector: drags move scrollingOffset directly through
 * doScroll, while flings and taps start the Scroller, and scrollStep feeds its progress into
 * doScroll each animation frame. When motion ends, justify animates the leftover offset back to 0.
 * Scroll listeners hear one start and one finish per gesture.
 */
package com.nortatra.xidi.ui.dialog.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.nortatra.xidi.ui.dialog.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择view: 竖向绘制adapter的item, 当前item居中;
 * 手指拖动/惯性滑动后停在最近的item上, 点击某个item滚到该item
 */
public class WheelView extends View {

	// 默认显示的item数
	private static final int DEF_VISIBLE_ITEMS = 5;
	// 回正/点击滚动的时长
	private static final int SCROLL_DURATION = 400;

	/**
	 * scrollMode tells scrollStep what to do when the Scroller stops: after a fling it justifies,
	 * and after a justify or tap animation it ends the gesture.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_JUSTIFY = 2;

	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int currentItem = 0;
	private WheelViewAdapter viewAdapter;

	// 已绑定的item view, key为item下标; 空item(越界位置)单独存放
	private final SparseArray<View> itemViews = new SparseArray<>();
	/**
	 * Keys here are indices below 0 or at or past the item count, so rows beyond either end can
	 * hold empty views.
	 */
	private final SparseArray<View> emptyViews = new SparseArray<>();
	/**
	 * Views removed from the maps wait here until buildItems hands them back to the adapter as
	 * convertView. Item and empty views are kept in separate lists so the two kinds never mix.
	 */
	private final List<View> recycledItems = new ArrayList<>();
	private final List<View> recycledEmpty = new ArrayList<>();
	// 只作为inflate item时的parent, 不加入界面
	private final LinearLayout itemsParent;

	/**
	 * Measured height of one row. Every scroll, tap and draw calculation stops early while this is
	 * 0.
	 */
	private int itemHeight = 0;
	// 内容相对当前item的偏移, 正数表示内容向下移
	private int scrollingOffset = 0;
	/**
	 * Carries fractional pixels between onScroll calls. For example, two 0.6px upward moves give
	 * deltas 0 and -1 and leave -0.2.
	 */
	private float dragRemainder = 0f;
	/**
	 * Keeps onScrollingStarted and onScrollingFinished paired: each fires only on a change of this
	 * flag.
	 */
	private boolean isScrollingPerformed;
	private int scrollMode = MODE_NONE;
	/**
	 * Every animation starts the Scroller at y 0, so this is reset to 0 along with it.
	 */
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

	/**
	 * onChanged keeps the old views for reuse, while onInvalidated throws every view away.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			invalidateWheel(true);
		}
	};

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// The Scroller reports absolute positions, so only the change since the last frame is
			// applied.
			int delta = y - lastScrollY;
			lastScrollY = y;
			boolean edge = delta != 0 && doScroll(delta);
			// A fling stops as soon as it reaches the first or last item. A justify or tap
			// animation runs to its end.
			if (more && !scroller.isFinished() && !(edge && scrollMode == MODE_FLING)) {
				postOnAnimation(this);
				return;
			}
			scroller.forceFinished(true);
			if (scrollMode == MODE_FLING) {
				// 惯性结束, 回正到最近的item
				scrollMode = MODE_NONE;
				justify();
			} else {
				scrollMode = MODE_NONE;
				// Ends with the current item exactly centered.
				scrollingOffset = 0;
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// 按下时停住正在进行的滚动
				stopAnimation();
				dragRemainder = 0f;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the current y, so it is negated: dragging down
				// gives a positive delta and moves the content down.
				float d = -distanceY + dragRemainder;
				int delta = (int) d;
				dragRemainder = d - delta;
				if (delta != 0) {
					doScroll(delta);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startFling(velocityY);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getY());
				return true;
			}
		});
	}

	/**
	 * 设置可见item数, 决定自适应高度
	 */
	public void setVisibleItems(int count) {
		// Counts below 1 become 1.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/**
	 * 设置adapter; 当前下标保持不变, 需要时调用方再setCurrentItem
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			// The old adapter stops notifying this wheel before the new one registers.
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		stopAnimation();
		scrollingOffset = 0;
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Drops every view, since all of them came from the old adapter.
		invalidateWheel(true);
	}

	/**
	 * 当前选中下标
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 直接跳到index(超出范围取边界), 下标变化时回调changing listener
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// With 10 items, -3 becomes 0 and 15 becomes 9.
		index = Math.max(0, Math.min(count - 1, index));
		// Already centered on that item, so there is no animation to stop and no callback.
		if (index == currentItem && scrollingOffset == 0) {
			return;
		}
		stopAnimation();
		scrollingOffset = 0;
		// Scroll listeners get their finished callback before the change callback.
		finishScrolling();
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterating over a copy lets a listener add listeners while being notified.
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void notifyClickingListeners(int item) {
		for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
			listener.onItemClicked(this, item);
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	// ---------------- 滚动 ----------------

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void stopAnimation() {
		// Removing the posted callback keeps scrollStep from running one more frame after the
		// Scroller is stopped.
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		scrollMode = MODE_NONE;
	}

	/**
	 * 内容移动delta像素; 越过半个item即切换当前item. 返回是否碰到首尾
	 */
	private boolean doScroll(int delta) {
		int count = itemsCount();
		if (count == 0 || itemHeight <= 0) {
			// With nothing to scroll this reports an edge, which ends a running fling at once.
			return true;
		}
		scrollingOffset += delta;
		int newItem = currentItem - Math.round((float) scrollingOffset / itemHeight);
		newItem = Math.max(0, Math.min(count - 1, newItem));
		// Example with itemHeight 100, currentItem 5 and offset 0: delta 160 gives offset 160,
		// round(1.6) is 2, newItem is 3 and the offset becomes 160-200=-40, so item 3 is drawn
		// 40px above center.
		scrollingOffset -= (currentItem - newItem) * itemHeight;
		boolean edge = false;
		// The first item cannot move further down and the last cannot move further up. The
		// overshoot is dropped.
		if ((newItem == 0 && scrollingOffset > 0) || (newItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			edge = true;
		}
		if (newItem != currentItem) {
			int old = currentItem;
			currentItem = newItem;
			notifyChangingListeners(old, newItem);
		}
		invalidate();
		return edge;
	}

	private void startFling(float velocityY) {
		if (itemsCount() == 0 || itemHeight <= 0) {
			return;
		}
		startScrolling();
		stopAnimation();
		// Caps the fling at the whole list height in either direction.
		int max = itemsCount() * itemHeight;
		lastScrollY = 0;
		// Starting at 0 lets scrollStep's deltas add up to the exact distance flung.
		scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
		scrollMode = MODE_FLING;
		postOnAnimation(scrollStep);
	}

	private void animateBy(int dy) {
		stopAnimation();
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, SCROLL_DURATION);
		scrollMode = MODE_JUSTIFY;
		postOnAnimation(scrollStep);
	}

	/**
	 * 回正: 把偏移滚回0, 让当前item居中
	 */
	private void justify() {
		if (scrollingOffset == 0) {
			scrollMode = MODE_NONE;
			finishScrolling();
			return;
		}
		startScrolling();
		// Animating by -scrollingOffset brings the offset to 0; an offset of -40, for example,
		// animates 40px down.
		animateBy(-scrollingOffset);
	}

	private void onTap(float y) {
		int count = itemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		// Converts the tap's distance from the center, minus the current offset, into a row count.
		// With itemHeight 100, centerY 250 and offset 0, a tap at y 420 gives round(1.7)=2, so the
		// target is currentItem+2.
		int index = currentItem + Math.round((y - centerY() - scrollingOffset) / itemHeight);
		// Taps on empty rows past either end are ignored.
		if (index < 0 || index >= count) {
			return;
		}
		// Listeners hear the tapped index even when it is already current.
		notifyClickingListeners(index);
		if (index != currentItem) {
			startScrolling();
			// Moves the content up by the rows between the two items, plus the current offset, so
			// the tapped item ends centered. For a tap two rows below with offset 0, that is -200.
			animateBy(-(index - currentItem) * itemHeight - scrollingOffset);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops parent views from taking the gesture away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Flings and taps are detected during this same ACTION_UP and set scrollMode themselves.
		// Only a plain release, with the mode still NONE, needs justify to recenter.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollMode == MODE_NONE) {
			justify();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops pending frames so scrollStep does not run for a detached view.
		stopAnimation();
		super.onDetachedFromWindow();
	}

	// ---------------- item view ----------------

	private void invalidateWheel(boolean dropViews) {
		// true discards everything, recycled views included. false moves the bound views into the
		// recycle lists so the next buildItems rebinds them with fresh data.
		if (dropViews) {
			itemViews.clear();
			emptyViews.clear();
			recycledItems.clear();
			recycledEmpty.clear();
		} else {
			// 数据变化: 全部回收后重新绑定
			for (int i = 0; i < itemViews.size(); i++) {
				recycledItems.add(itemViews.valueAt(i));
			}
			for (int i = 0; i < emptyViews.size(); i++) {
				recycledEmpty.add(emptyViews.valueAt(i));
			}
			itemViews.clear();
			emptyViews.clear();
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 当前item上下各需要绑定的item数
	 */
	private int halfRange() {
		int n = visibleItems;
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (itemHeight > 0 && contentHeight > 0) {
			// Binds at least visibleItems rows, more if the view is taller. For example, 5 visible
			// items in a 600px view with 100px rows gives max(5, 7)=7, so 4 rows are bound on each
			// side.
			n = Math.max(n, contentHeight / itemHeight + 1);
		}
		return n / 2 + 1;
	}

	/**
	 * 绑定可见范围内的item, 移出范围的view回收复用
	 */
	private void buildItems() {
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int half = halfRange();
		int first = currentItem - half;
		int last = currentItem + half;
		// Recycling first lets views leaving the window be reused for the rows entering it.
		recycleOutside(itemViews, recycledItems, first, last);
		recycleOutside(emptyViews, recycledEmpty, first, last);
		for (int i = first; i <= last; i++) {
			if (i >= 0 && i < count) {
				if (itemViews.get(i) == null) {
					// When the adapter returns null, the row stays undrawn and is asked for again
					// on the next buildItems.
					View view = viewAdapter.getItem(i, pop(recycledItems), itemsParent);
					if (view != null) {
						ensureLayoutParams(view);
						itemViews.put(i, view);
					}
				}
			} else if (emptyViews.get(i) == null) {
				View view = viewAdapter.getEmptyItem(pop(recycledEmpty), itemsParent);
				if (view != null) {
					ensureLayoutParams(view);
					emptyViews.put(i, view);
				}
			}
		}
	}

	/**
	 * 代码创建的item没有LayoutParams, 重设文字时TextView会读取它, 这里补上
	 */
	private static void ensureLayoutParams(View view) {
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private static void recycleOutside(SparseArray<View> views, List<View> recycled, int first, int last) {
		// Walks backwards because removeAt shifts the later entries.
		for (int i = views.size() - 1; i >= 0; i--) {
			int key = views.keyAt(i);
			if (key < first || key > last) {
				recycled.add(views.valueAt(i));
				views.removeAt(i);
			}
		}
	}

	private static View pop(List<View> list) {
		return list.isEmpty() ? null : list.remove(list.size() - 1);
	}

	private static void measureItem(View view, int contentWidth) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int widthSpec;
		// With no known width the item measures itself freely. WRAP_CONTENT items may be narrower
		// than the content width; all others fill it.
		if (contentWidth <= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
		}
		// A fixed positive height is honored; otherwise the item picks its own height.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		// Laid out at 0,0 because drawItem positions it by translating the canvas.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/**
	 * 测量已绑定的item, 以当前item的高度作为行高; 返回最大宽度
	 */
	private int measureItems(int contentWidth) {
		int maxWidth = 0;
		for (int i = 0; i < itemViews.size(); i++) {
			View view = itemViews.valueAt(i);
			measureItem(view, contentWidth);
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
		}
		for (int i = 0; i < emptyViews.size(); i++) {
			measureItem(emptyViews.valueAt(i), contentWidth);
		}
		// Row height comes from the current item, or from the first bound item when the current
		// one is not bound. A measured height of 0 keeps the previous itemHeight.
		View ref = itemViews.get(currentItem);
		if (ref == null && itemViews.size() > 0) {
			ref = itemViews.valueAt(0);
		}
		if (ref != null && ref.getMeasuredHeight() > 0) {
			itemHeight = ref.getMeasuredHeight();
		}
		return maxWidth;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();

		buildItems();
		// With an unspecified width, items measure freely and the wheel takes the widest item plus
		// padding.
		int contentWidth = widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize - horizontalPadding;
		int maxItemWidth = measureItems(contentWidth);

		int width = widthMode == MeasureSpec.UNSPECIFIED ? maxItemWidth + horizontalPadding : widthSize;
		// For example, 5 rows of 40px with 10px of padding at top and bottom gives 220.
		int desiredHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(desiredHeight, heightSize);
		} else {
			height = desiredHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsCount() == 0) {
			return;
		}
		// Items are rebound and remeasured on each draw because scrolling changes currentItem
		// without a layout pass.
		buildItems();
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		measureItems(contentWidth);
		if (itemHeight <= 0) {
			return;
		}
		canvas.save();
		// Clipping keeps rows that are partly outside the content area from painting over the
		// padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		float centerY = centerY();
		for (int i = 0; i < itemViews.size(); i++) {
			drawItem(canvas, itemViews.valueAt(i), itemViews.keyAt(i), contentWidth, centerY);
		}
		for (int i = 0; i < emptyViews.size(); i++) {
			drawItem(canvas, emptyViews.valueAt(i), emptyViews.keyAt(i), contentWidth, centerY);
		}
		canvas.restore();
	}

	private void drawItem(Canvas canvas, View view, int index, int contentWidth, float centerY) {
		// With centerY 250, itemHeight 100, row currentItem+1 and offset -40, the slot top is
		// 250-50+100-40=260.
		float slotTop = centerY - itemHeight / 2f + (index - currentItem) * itemHeight + scrollingOffset;
		// Items shorter or narrower than their slot are centered in it.
		float top = slotTop + (itemHeight - view.getMeasuredHeight()) / 2f;
		float left = getPaddingLeft() + (contentWidth - view.getMeasuredWidth()) / 2f;
		canvas.save();
		canvas.translate(left, top);
		view.draw(canvas);
		canvas.restore();
	}
}
