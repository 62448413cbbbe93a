/*
 * Base adapter where each position's layout resource ID doubles as its view type, so
 * onCreateViewHolder can inflate the view type directly. Subclasses supply getLayoutID and
 * onBindView. Binding first attaches the optional click and long-click listeners to the item view,
 * then calls onBindView. Both listeners report the holder's adapter position at the moment of the
 * click.
 */
package com.nortatra.xidi.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class TxCommRecyclerAdapter extends RecyclerView.Adapter<TxCommRecyclerViewHolder> {

    /**
     * Read only during binding, so a listener set later reaches only rows bound after that.
     */
    private TxOnItemClickListener txOnItemClickListener;
    private TxOnItemLongClickListener txOnItemLongClickListener;

    @Override
    public TxCommRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is whatever getLayoutID returned for the position, so it must be a valid layout
        // resource.
        return new TxCommRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final TxCommRecyclerViewHolder holder, int position) {

        if (txOnItemClickListener != null) {
            holder.getmConvertView().setClickable(true);
            holder.getmConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time; it can be RecyclerView.NO_POSITION if
                    // the item was removed before layout.
                    txOnItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
        }

        if (txOnItemLongClickListener != null) {
            holder.getmConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (txOnItemLongClickListener != null) {
                        txOnItemLongClickListener.onItemLongClick(holder.getAdapterPosition(), holder.getmConvertView());
                    }
                    // Returning false leaves the long click unconsumed, so the view's normal
                    // handling continues.
                    return false;
                }
            });
        }

        // Binds the position RecyclerView asks for; the holder's adapter position can lag behind
        // pending updates.
        onBindView(holder, position);

    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutID(position);
    }

    protected abstract int getLayoutID(int position);

    public void setTxOnItemClickListener(TxOnItemClickListener txOnItemClickListener) {
        this.txOnItemClickListener = txOnItemClickListener;
    }

    public void setTxOnItemLongClickListener(TxOnItemLongClickListener txOnItemLongClickListener) {
        this.txOnItemLongClickListener = txOnItemLongClickListener;
    }

    protected abstract void onBindView(TxCommRecyclerViewHolder holder, int position);

    protected void onBindView(TxCommRecyclerViewHolder holder, int position, List<Object> payloads) {

    }

}
