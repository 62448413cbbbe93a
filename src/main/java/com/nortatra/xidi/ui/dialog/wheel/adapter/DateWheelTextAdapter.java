package com.nortatra.xidi.ui.dialog.wheel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortatra.xidi.R;

import java.util.ArrayList;

/**
 * 抽象循环适配器，用于绘制text
 *
 */
public abstract class DateWheelTextAdapter extends AbstractWheelAdapter {
	// Text settings
	public static final int DEFAULT_TEXT_SIZE = 24;

    // Layout
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    // No resource constant
    protected static final int NO_RESOURCE = 0;
	// Default text color
	public static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;

	public static final int LABEL_COLOR = 0xFF700070;
	private int textColor = DEFAULT_TEXT_COLOR;
	// Text size
	private int textSize = DEFAULT_TEXT_SIZE;

	protected int itemTextOtherId;
	/**
	 * Index of the item drawn as selected: it gets maxsize and white text, every other index gets
	 * minsize and dimmed text. Only the constructor sets it.
	 */
	private int currentIndex = 0;
	// Current context
	protected Context context;
	protected LayoutInflater inflater;

	// Items resources
	protected int itemResourceId;
	protected int itemTextResourceId;
	protected int emptyItemResourceId;
    private int maxsize = 14; //最大字体尺寸sp
    private int minsize = 14; //最小字体尺寸sp
	/**
	 * Each distinct text view bound by getItem is kept here. Entries are only added, never
	 * removed, and contains() keeps each view once.
	 */
	private  ArrayList<View> textViews = new ArrayList<>();
	private  ArrayList<View> otherList = new ArrayList<>();
	/**
	 * Returns the live list, not a copy, so changes by the caller reach the adapter.
	 */
	public ArrayList<View> getTextViews() {
		return textViews;
	}

	public ArrayList<View> getOtherViews() {
		return otherList;
	}

	/**
	 * Constructor
	 * @param context the current context
	 */
	protected DateWheelTextAdapter(Context context) {
		// -1 equals TEXT_VIEW_ITEM_RESOURCE, so items are plain TextViews built in code and styled
		// by configureTextView.
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	/**
	 * Constructor
	 * @param context the current context
	 * @param itemResource the resource ID for a layout file containing a TextView to use when instantiating items views
	 */
	protected DateWheelTextAdapter(Context context, int itemResource) {
		// Text resource 0 (NO_RESOURCE) means the item view itself must be the TextView. The
		// selected index defaults to 0 and the sizes to 14sp.
		this(context, itemResource, NO_RESOURCE,0,14,14);
	}

	/**
	 * Constructor
	 * @param context the current context
	 * @param itemResource the resource ID for a layout file containing a TextView to use when instantiating items views
	 * @param itemTextResource the resource ID for a text view in the item layout
	 */
	protected DateWheelTextAdapter(Context context, int itemResource, int itemTextResource,int currentIndex,int max,int min) {
		super();
		
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentIndex = currentIndex;
		this.maxsize = max;
		this.minsize = min;
		
		// The inflater is used by getView for any real layout resource.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Gets text color
	 * @return the text color
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * Sets text color
	 * @param textColor the text color to set
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Gets text size
	 * @return the text size
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * Sets text size
	 * @param textSize the text size to set
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Gets resource Id for items views
	 * @return the item resource Id
	 */
	public int getItemResource() {
		return itemResourceId;
	}

	/**
	 * Sets resource Id for items views
	 * @param itemResource the resource Id to set
	 */
	public void setItemResource(int itemResource) {
		this.itemResourceId = itemResource;
	}

	/**
	 * Gets resource Id for text view in item layout
	 * @return the item text resource Id
	 */
	public int getItemTextResource() {
		return itemTextResourceId;
	}

	/**
	 * Sets resource Id for text view in item layout
	 * @param itemTextResource the item text resource Id to set
	 */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextOtherResource(int itemTextOtherResource) {
		this.itemTextOtherId = itemTextOtherResource;
	}

	/**
	 * Gets resource Id for empty items views
	 * @return the empty item resource Id
	 */
	public int getEmptyItemResource() {
		return emptyItemResourceId;
	}

	/**
	 * Sets resource Id for empty items views
	 * @param emptyItemResourceId the empty item resource Id to set
	 */
	public void setEmptyItemResource(int emptyItemResourceId) {
		this.emptyItemResourceId = emptyItemResourceId;
	}
	
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0..getItemsCount()-1 yields null instead of a view.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				// With itemResourceId NO_RESOURCE this stays null, so an item layout resource or
				// -1 is required.
				convertView = getView(itemResourceId, parent);
			}
			TextView textView = getTextView(convertView, itemTextResourceId);
			// If itemTextOtherId is left at 0 and the item is itself a TextView, this is the same
			// view as textView, and the main text set below overwrites it.
			TextView otherTextView = getTextView(convertView, itemTextOtherId);

			if (!textViews.contains(textView)){
                textViews.add(textView);
            }
			if (!otherList.contains(convertView)){
				otherList.add(convertView);
			}

            // The secondary label is only touched when the subclass returns non-empty text;
            // otherwise a recycled view keeps its previous label and style.
            if (otherTextView!=null&&!TextUtils.isEmpty(getItemOther(index))){
                otherTextView.setText(getItemOther(index));
                if (index == currentIndex) {
					otherTextView.setBackgroundResource(R.drawable.tx_shape_wheel_time_select);
					otherTextView.setTextColor(0xFFCC96FF);
                } else{
                	otherTextView.setBackgroundResource(R.drawable.tx_shape_wheel_time_unselect);
                	otherTextView.setTextColor(0x55CC96FF);
				}
            }

			if (textView!=null) {
                CharSequence text = getItemText(index);
                // Null text is shown as empty so a recycled view does not keep old text.
                if (text == null) {
                    text = "";
                }
                textView.setText(text);

                // setTextSize(int) takes sp, so maxsize and minsize are sp values.
                if (index == currentIndex) {
                    textView.setTextSize(maxsize);
                    textView.setTextColor(0xFFFFFFFF);
                } else {
                    textView.setTextSize(minsize);
                    textView.setTextColor(0xaaFFFFFF);
                }
                // This runs after the selection styling, and configureTextView then replaces that
                // color and size with textColor/textSize for code-built TextViews.
                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView);
                }
            }
			return convertView;
		}
		return null;
	}
	
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			// emptyItemResourceId defaults to 0 (NO_RESOURCE), which gives null here.
			convertView = getView(emptyItemResourceId, parent);
		}
		// The instanceof check guards the cast; inflated empty layouts are returned unstyled.
		if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
			configureTextView((TextView)convertView);
		}
		
		return convertView;
	}
	
	/**
	 * Configures text view. Is called for the TEXT_VIEW_ITEM_RESOURCE views.
	 * @param view the text view to be configured
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}
	
	/**
	 * Returns text for specified item
	 * @param index the item index
	 * @return the text of specified items
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns text for specified item
	 * @param index the item index
	 * @return the  below text of specified items
	 */
	protected abstract CharSequence getItemOther(int index);

	/**
	 * Loads a text view from view
	 * @param view the text view or layout containing it
	 * @param textResource the text resource Id in layout
	 * @return the loaded text view
	 */
	private TextView getTextView(View view, int textResource) {
		TextView text = null;
		try {
			// With NO_RESOURCE the view itself must be the text view; any other view type yields
			// null, not an error.
			if (textResource == NO_RESOURCE && view instanceof TextView) {
				text = (TextView) view;
			} else if (textResource != NO_RESOURCE) {
				// findViewById returns null when the id is absent. A view of another type throws
				// ClassCastException, which is rethrown below as IllegalStateException.
				text = (TextView) view.findViewById(textResource);
			}
		} catch (ClassCastException e) {
			Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"AbstractWheelAdapter requires the resource ID to be a TextView", e);
		}
		
		return text;
	}
	
	/**
	 * Loads view from resources
	 * @param resource the resource Id
	 * @return the loaded view or null if resource is not set
	 */
	private View getView(int resource, ViewGroup parent) {
		// 0 means no view, -1 builds a bare TextView, and anything else is inflated without
		// attaching it to parent.
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			return inflater.inflate(resource, parent, false);
		}
	}
}
