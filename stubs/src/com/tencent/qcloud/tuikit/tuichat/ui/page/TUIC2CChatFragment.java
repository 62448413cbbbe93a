// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatFragment.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.InProcessIMService;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A title bar and a ChatView for the one-to-one chat named by the "chatId" / "chatName" arguments (else the host
 * activity's extras of the same names).
 */
public class TUIC2CChatFragment extends Fragment {
    private static final String TAG = "TUIC2CChatFragment";

    private TextView titleBar;
    private ChatView chatView;
    private C2CChatPresenter presenter;
    private ActivityResultLauncher<Void> captureLauncher;
    private String chatId;
    private String chatName;

    public TUIC2CChatFragment() {
    }

    /** Call before the fragment's view is made; without it a plain C2CChatPresenter is used. */
    public void setPresenter(C2CChatPresenter presenter) {
        this.presenter = presenter;
    }

    public C2CChatPresenter getPresenter() {
        return presenter;
    }

    /**
     * In this stub the title bar is a plain centred TextView holding only the chat name, while
     * TUIKit's title bar is its own layout with left and right parts.
     */
    public TextView getTitleBar() {
        return titleBar;
    }

    public ChatView getChatView() {
        return chatView;
    }

    public String getChatId() {
        return chatId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub takes the photo with TakePicturePreview, which returns only a small preview
        // Bitmap that onCaptured saves as a JPEG and sends, while TUIKit records the photo through
        // its own camera screen.
        captureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::onCaptured);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null && getActivity() != null) {
            args = getActivity().getIntent().getExtras();
        }
        // This stub reads the bare "chatId" and "chatName" strings, whereas TUIKit reads the chat
        // from a serialized chat info object in the arguments.
        chatId = args == null ? null : args.getString("chatId");
        chatName = args == null ? null : args.getString("chatName");

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TextView(requireContext());
        titleBar.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleBar.setPadding(pad, pad, pad, pad);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        chatView = new ChatView(requireContext());
        root.addView(chatView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (presenter == null) {
            presenter = new C2CChatPresenter();
        }
        presenter.setChatId(chatId);
        chatView.setPresenter(presenter);
        chatView.getInputLayout().setCaptureLauncher(() -> captureLauncher.launch(null));
        initView();
        return root;
    }

    /** Shows the title, the saved draft and the chat's messages. */
    protected void initView() {
        titleBar.setText(chatName == null || chatName.isEmpty() ? chatId : chatName);
        V2TIMManager.getConversationManager().getConversation(InProcessIMService.C2C_PREFIX + chatId,
                new V2TIMValueCallback<V2TIMConversation>() {
                    @Override
                    public void onSuccess(V2TIMConversation conversation) {
                        if (conversation.getDraftText() != null && chatView != null
                                && chatView.getInputLayout().getInputText().length() == 0) {
                            chatView.getInputLayout().appendText(conversation.getDraftText());
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "getConversation failed: " + code + " " + desc);
                    }
                });
        presenter.loadMessages();
    }

    /** Keeps unsent text as the conversation's draft (or clears it). */
    @Override
    public void onDestroyView() {
        if (chatView != null && chatId != null) {
            String text = chatView.getInputLayout().getInputText().getText().toString();
            V2TIMManager.getConversationManager().setConversationDraft(InProcessIMService.C2C_PREFIX + chatId,
                    text.trim().isEmpty() ? null : text, null);
        }
        if (presenter != null) {
            presenter.destroyPresenter();
        }
        super.onDestroyView();
    }

    private void onCaptured(Bitmap bitmap) {
        if (bitmap == null || chatView == null) {
            return;
        }
        File dir = new File(requireContext().getCacheDir(), "tuichat");
        File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new java.io.IOException("cannot create " + dir);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            chatView.getInputLayout().mInputMoreFragment.mCallback.onSuccess(Uri.fromFile(file));
        } catch (Exception e) {
            chatView.getInputLayout().mInputMoreFragment.mCallback.onError("TUIChat", 0, "拍照保存失败");
        }
    }
}
