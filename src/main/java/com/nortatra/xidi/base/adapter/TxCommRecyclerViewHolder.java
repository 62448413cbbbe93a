/*
 * Caches child views by ID in a SparseArray, so each findViewById search normally runs once per
 * holder. The setters fetch their view through that cache and skip views that are absent.
 */
package com.nortatra.xidi.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class TxCommRecyclerViewHolder extends RecyclerView.ViewHolder {

    protected View mConvertView;
    protected final SparseArray<View> mViews;
    public TxCommRecyclerViewHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<>();
        this.mConvertView = itemView;
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing ID stores null, so the search repeats on every later call.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setTextViewText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        // The assignment above already casts to TextView, so this check only skips a null, as for
        // an ID absent from the layout.
        if (view instanceof TextView) {
            view.setText(text);
        }

    }

    public void setTextViewText(int viewId, int text) {
        TextView view = getView(viewId);
        if (view instanceof TextView) {
            view.setText(text);
        }
    }

    public void setImageResource(int viewId, int imageId) {
        ImageView view = getView(viewId);
        if (view instanceof ImageView) {
            view.setImageResource(imageId);
        }
    }

    /**
     * true makes the view VISIBLE and false makes it GONE; unlike the other setters, a missing ID
     * is not skipped.
     */
    public void setGone(int viewId, boolean visible) {
        View view = getView(viewId);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getmConvertView() {
        return mConvertView;
    }
}
