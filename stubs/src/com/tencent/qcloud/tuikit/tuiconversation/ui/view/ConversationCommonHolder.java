// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationCommonHolder (the app's modified kit, with vip/focus/gender/service fields).
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.component.UnreadCountTextView;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One conversation row. Its views are found in the item view by these id names (the app's row layout), and any one
 * missing is made as a plain view and appended to the item view (the extra tags hidden):
 *   conversation_icon (ImageView), conversation_title (TextView), vip_tag_label (TextView), vip_tag (ImageView),
 *   user_gender (ImageView), focus_tag (TextView), mTvService (any View), conversation_last_msg (TextView),
 *   conversation_time (TextView), conversation_unread (UnreadCountTextView).
 */
public class ConversationCommonHolder extends RecyclerView.ViewHolder {
    protected View rootView;
    protected View conversationIconView;
    protected TextView titleText;
    protected TextView vip_tag_label;
    protected ImageView vipTag;
    protected ImageView userGender;
    protected TextView focusTag;
    protected View mTvService;
    protected TextView messageText;
    protected TextView timelineText;
    protected UnreadCountTextView unreadText;
    protected ConversationListAdapter mAdapter;
    protected boolean isForwardMode;

    public ConversationCommonHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        Context context = itemView.getContext();
        conversationIconView = find("conversation_icon", View.class, new ImageView(context));
        titleText = find("conversation_title", TextView.class, new TextView(context));
        vip_tag_label = find("vip_tag_label", TextView.class, hidden(new TextView(context)));
        vipTag = find("vip_tag", ImageView.class, hidden(new ImageView(context)));
        userGender = find("user_gender", ImageView.class, hidden(new ImageView(context)));
        focusTag = find("focus_tag", TextView.class, hidden(new TextView(context)));
        mTvService = find("mTvService", View.class, hidden(newLabel(context, "客服")));
        messageText = find("conversation_last_msg", TextView.class, new TextView(context));
        timelineText = find("conversation_time", TextView.class, new TextView(context));
        unreadText = find("conversation_unread", UnreadCountTextView.class, new UnreadCountTextView(context));
    }

    private static TextView newLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        return label;
    }

    /** The app's extra tags start hidden; the app's holder shows them. */
    private static <T extends View> T hidden(T view) {
        view.setVisibility(View.GONE);
        return view;
    }

    private <T extends View> T find(String idName, Class<T> type, T fallback) {
        Context context = itemView.getContext();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        View found = id == 0 ? null : itemView.findViewById(id);
        if (found != null) {
            return type.cast(found);
        }
        if (itemView instanceof ViewGroup) {
            ((ViewGroup) itemView).addView(fallback);
        }
        return fallback;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        if (adapter instanceof ConversationListAdapter) {
            mAdapter = (ConversationListAdapter) adapter;
        }
    }

    public void setForwardMode(boolean forwardMode) {
        isForwardMode = forwardMode;
    }

    public void layoutViews(ConversationInfo conversation, int position) {
        titleText.setText(conversation.getTitle());
        if (conversation.getDraft() != null) {
            messageText.setText("[草稿]" + conversation.getDraft().getDraftText());
        } else {
            messageText.setText(summary(conversation.getLastMessage()));
        }
        long time = conversation.getDraft() != null ? conversation.getDraft().getDraftTime() : conversation.getLastMessageTime();
        timelineText.setText(time == 0 ? "" : formatTime(time * 1000));
        int unread = conversation.getUnRead();
        if (unread > 0 && !isForwardMode) {
            unreadText.setVisibility(View.VISIBLE);
            unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            unreadText.setVisibility(View.GONE);
        }
        rootView.setBackgroundColor(conversation.isTop() ? Color.parseColor("#F3F4F5") : Color.TRANSPARENT);
    }

    private static String formatTime(long millis) {
        // This stub has only two formats: the time of day for today and month-day otherwise.
        // TUIKit's holder formats through its DateTimeUtil, which also has forms such as yesterday
        // and dates in other years.
        String pattern = DateUtils.isToday(millis) ? "HH:mm" : "MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The list's one-line text for a message. */
    static String summary(V2TIMMessage message) {
        if (message == null) {
            return "";
        }
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return message.getTextElem().getText();
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return "[图片]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return "[语音]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                String description = message.getCustomElem().getDescription();
                return description == null || description.isEmpty() ? "[自定义消息]" : description;
            default:
                return "";
        }
    }
}
