// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView: message list, a (never shown) forward bar, and the input.
package com.tencent.qcloud.tuikit.tuichat.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;

public class ChatView extends LinearLayout {
    private final MessageRecyclerView messageLayout;
    private final LinearLayout forwardLayout;
    private final Button forwardOneButton;
    private final Button forwardMergeButton;
    private final InputView inputLayout;
    private C2CChatPresenter presenter;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        messageLayout = new MessageRecyclerView(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The stand-in has no multi-select, so the forward bar stays hidden.
        forwardLayout = new LinearLayout(context);
        forwardLayout.setOrientation(HORIZONTAL);
        forwardOneButton = new Button(context);
        forwardOneButton.setText("逐条转发");
        forwardMergeButton = new Button(context);
        forwardMergeButton.setText("合并转发");
        forwardLayout.addView(forwardOneButton);
        forwardLayout.addView(forwardMergeButton);
        forwardLayout.setVisibility(GONE);
        addView(forwardLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputLayout = new InputView(context);
        inputLayout.setChatView(this);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPresenter(C2CChatPresenter presenter) {
        this.presenter = presenter;
        presenter.setMessageListView(messageLayout);
    }

    public C2CChatPresenter getPresenter() {
        return presenter;
    }

    public MessageRecyclerView getMessageLayout() {
        return messageLayout;
    }

    public InputView getInputLayout() {
        return inputLayout;
    }

    public LinearLayout getForwardLayout() {
        return forwardLayout;
    }

    public Button getForwardOneButton() {
        return forwardOneButton;
    }

    public Button getForwardMergeButton() {
        return forwardMergeButton;
    }

    /** Sends through the presenter; a failure the presenter passes on is shown as a toast. */
    public void sendMessage(TUIMessageBean message, boolean retry) {
        if (presenter == null) {
            return;
        }
        presenter.sendMessage(message, retry, new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                messageLayout.scrollToEnd();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage(ErrorMessageConverter.convertIMError(errCode, errMsg));
            }
        });
    }

    /**
     * The title argument is ignored in this stub, whereas TUIKit puts it back on the title bar
     * when it leaves the forward state.
     */
    public void resetForwardState(String title) {
        forwardLayout.setVisibility(GONE);
        inputLayout.setVisibility(VISIBLE);
        messageLayout.setSelectedPosition(-1);
    }
}
