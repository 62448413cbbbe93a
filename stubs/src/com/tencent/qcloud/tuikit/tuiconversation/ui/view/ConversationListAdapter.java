// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListAdapter.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.IConversationListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the conversation list (view type ConversationInfo.TYPE_COMMON = 1); taps and long presses go to the
 * ConversationListLayout's listeners.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IConversationListAdapter {
    private final List<ConversationInfo> dataSource = new ArrayList<>();
    private ConversationListLayout.OnItemClickListener onItemClickListener;
    private ConversationListLayout.OnItemLongClickListener onItemLongClickListener;

    @Override
    public void onDataSourceChanged(List<ConversationInfo> dataSource) {
        this.dataSource.clear();
        if (dataSource != null) {
            this.dataSource.addAll(dataSource);
        }
        notifyDataSetChanged();
    }

    public ConversationInfo getItem(int position) {
        return dataSource.get(position);
    }

    public List<ConversationInfo> getDataSource() {
        return new ArrayList<>(dataSource);
    }

    public void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    /** A plain horizontal row built in code. */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This stub builds each row as an empty padded LinearLayout with no child views, whereas
        // TUIKit's adapter inflates item layouts that show the conversation's avatar, name and
        // last message.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ConversationCommonHolder holder = new ConversationCommonHolder(row);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ConversationInfo info = getItem(position);
        if (holder instanceof ConversationCommonHolder) {
            ((ConversationCommonHolder) holder).layoutViews(info, position);
        }
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (onItemClickListener != null && at != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, at, getItem(at));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (onItemLongClickListener != null && at != RecyclerView.NO_POSITION) {
                onItemLongClickListener.OnItemLongClick(v, at, getItem(at));
                return true;
            }
            return false;
        });
    }
}
