// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.component.action.PopDialogAdapter;
import com.tencent.qcloud.tuicore.component.action.PopMenuAction;
import com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's message list as plain rows (sender id + message text), an empty header at position 0, and a pop-up menu (copy) for text messages.
 */
public class MessageRecyclerView extends RecyclerView implements C2CChatPresenter.MessageListView {
    private final MessageAdapter adapter = new MessageAdapter();
    private OnItemClickListener onItemClickListener;
    private int selectedPosition = -1;
    private PopupWindow popupWindow;

    public MessageRecyclerView(Context context) {
        this(context, null);
    }

    public MessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /** Highlights the row at this adapter position (-1: none). */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        adapter.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The shown messages, oldest first. */
    public List<TUIMessageBean> getMessages() {
        return new ArrayList<>(adapter.data);
    }

    /** Pops up the actions for the message at index (index = adapter position - 1) under view; text messages can be copied. */
    public void showItemPopMenu(final int index, final TUIMessageBean message, View view) {
        if (message == null || view == null) {
            return;
        }
        final List<PopMenuAction> actions = new ArrayList<>();
        // Only text messages get an action here, and that action is copy, so every other message
        // gets no menu at all; TUIKit's menu also offers actions such as delete and recall, which
        // this stub never adds.
        if (message.getMsgType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            PopMenuAction copy = new PopMenuAction();
            copy.setActionName("复制");
            copy.setActionClickListener((i, data) -> {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("message", ((TUIMessageBean) data).getExtra()));
            });
            actions.add(copy);
        }
        if (actions.isEmpty()) {
            return;
        }
        ListView list = new ListView(getContext());
        PopDialogAdapter popAdapter = new PopDialogAdapter();
        list.setAdapter(popAdapter);
        popAdapter.setDataSource(actions);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener((parent, row, position, id) -> {
            if (actions.get(position).getActionClickListener() != null) {
                actions.get(position).getActionClickListener().onActionClick(index, message);
            }
            window.dismiss();
        });
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> setSelectedPosition(-1));
        popupWindow = window;
        window.showAsDropDown(view);
    }

    public void scrollToEnd() {
        if (adapter.getItemCount() > 1) {
            scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onMessagesChanged(List<TUIMessageBean> messages) {
        adapter.data.clear();
        adapter.data.addAll(messages);
        adapter.notifyDataSetChanged();
        scrollToEnd();
    }

    private static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView sender;
        final TextView content;

        RowHolder(LinearLayout row, TextView sender, TextView content) {
            super(row);
            this.sender = sender;
            this.content = content;
        }
    }

    private final class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_MESSAGE = 1;
        final List<TUIMessageBean> data = new ArrayList<>();

        @Override
        public int getItemCount() {
            return data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_MESSAGE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            if (viewType == TYPE_HEADER) {
                View header = new View(context);
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new RecyclerView.ViewHolder(header) {
                };
            }
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView sender = new TextView(context);
            sender.setPadding(0, 0, pad, 0);
            TextView content = new TextView(context);
            content.setPadding(pad, pad / 2, pad, pad / 2);
            content.setBackgroundColor(Color.WHITE);
            content.setTextColor(Color.BLACK);
            row.addView(sender);
            row.addView(content);
            return new RowHolder(row, sender, content);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof RowHolder)) {
                return;
            }
            final RowHolder row = (RowHolder) holder;
            final TUIMessageBean message = data.get(position - 1);
            ((LinearLayout) row.itemView).setGravity(message.isSelf() ? Gravity.END : Gravity.START);
            row.itemView.setBackgroundColor(position == selectedPosition ? Color.parseColor("#33000000") : Color.TRANSPARENT);
            row.sender.setText(message.getSender());
            row.content.setText(message.getExtra());
            row.sender.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onUserIconClick(v, row.getBindingAdapterPosition(), message);
                }
            });
            row.sender.setOnLongClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onUserIconLongClick(v, row.getBindingAdapterPosition(), message);
                }
                return true;
            });
            row.content.setOnLongClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageLongClick(v, row.getBindingAdapterPosition(), message);
                }
                return true;
            });
            row.content.setOnClickListener(v -> {
                if (message instanceof SoundMessageBean) {
                    AudioPlayer.getInstance().startPlay(((SoundMessageBean) message).getPath(), null);
                }
            });
        }
    }
}
