// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView (the app's modified kit).
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

/**
 * An EditText with a send button, a voice button (tap to record, tap again to send the voice note), and a row of "more" actions
 * (album, camera, location, VIP) that go to the callback set by setCallback.
 */
public class InputView extends LinearLayout {
    /** Passed to callback.onSuccess by the album and camera actions. */
    public static final String ACTION_ALBUM = "startAlbum";
    public static final String ACTION_CAPTURE = "startCapture";

    public InputMoreFragment mInputMoreFragment;
    private final EditText textInput;
    private final Button sendButton;
    private final Button voiceButton;
    private boolean recording;
    private IUIKitCallback<String> callback;
    private ChatView chatView;
    private Runnable captureLauncher;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        textInput = new EditText(context);
        inputRow.addView(textInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        sendButton = button(context, "发送", v -> onSendClick());
        inputRow.addView(sendButton);
        voiceButton = button(context, "语音", v -> onVoiceClick());
        inputRow.addView(voiceButton, 0);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout moreRow = new LinearLayout(context);
        moreRow.setOrientation(HORIZONTAL);
        moreRow.addView(button(context, "图片", v -> {
            if (callback != null) {
                callback.onSuccess(ACTION_ALBUM);
            }
        }));
        moreRow.addView(button(context, "拍照", v -> {
            if (callback != null) {
                callback.onSuccess(ACTION_CAPTURE);
            } else {
                startCapture();
            }
        }));
        moreRow.addView(button(context, "位置", v -> {
            if (callback != null) {
                callback.onSendLocation();
            }
        }));
        moreRow.addView(button(context, "会员", v -> {
            if (callback != null) {
                callback.onSendVip();
            }
        }));
        addView(moreRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mInputMoreFragment = new InputMoreFragment(this);
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public ChatView getChatView() {
        return chatView;
    }

    /** What startCapture runs (the chat fragment's camera launcher). */
    public void setCaptureLauncher(Runnable captureLauncher) {
        this.captureLauncher = captureLauncher;
    }

    public void setCallback(IUIKitCallback<String> callback) {
        this.callback = callback;
    }

    public EditText getInputText() {
        return textInput;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public void appendText(String text) {
        if (text != null) {
            textInput.append(text);
        }
    }

    /** Takes a photo; the result is sent as an image message through mInputMoreFragment.mCallback. */
    public void startCapture() {
        if (captureLauncher != null) {
            captureLauncher.run();
        }
    }

    /** This input has no file action, so there is nothing to hide. */
    public void disableSendFileAction(boolean disable) {
    }

    /** This input has no video recording action, so there is nothing to hide. */
    public void disableVideoRecordAction(boolean disable) {
    }

    /** Sends the typed text as a text message and empties the input. */
    public void sendContent() {
        String text = textInput.getText().toString();
        if (text.trim().isEmpty() || chatView == null) {
            return;
        }
        chatView.sendMessage(ChatMessageBuilder.buildTextMessage(text), false);
        textInput.setText("");
    }

    public Button getVoiceButton() {
        return voiceButton;
    }

    /** First tap starts recording, the second stops it; a recording made is sent as a voice message. */
    private void onVoiceClick() {
        final AudioPlayer player = AudioPlayer.getInstance();
        if (recording) {
            player.stopRecord();
            return;
        }
        recording = true;
        voiceButton.setText("结束");
        player.startRecord(success -> {
            recording = false;
            voiceButton.setText("语音");
            if (Boolean.TRUE.equals(success) && chatView != null) {
                chatView.sendMessage(ChatMessageBuilder.buildAudioMessage(player.getPath(), player.getDuration()), false);
            }
        });
    }

    /** The send button: with a callback, it is asked first (onSendContent) and calls sendContent itself; without, the text is sent. */
    private void onSendClick() {
        String text = textInput.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        if (callback != null) {
            callback.onSendContent(text);
        } else {
            sendContent();
        }
    }
}
