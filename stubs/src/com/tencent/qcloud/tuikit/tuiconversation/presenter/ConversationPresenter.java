// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter (the app's modified kit, with overridable onLoadConversationCompleted / onNewConversation).
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.IConversationListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the logged-in user's conversations from the IM stand-in, follows new and changed ones, and feeds the adapter the
 * merged list (pinned first, then most recent).
 */
public class ConversationPresenter {
    private static final String TAG = "ConversationPresenter";
    private static final int PAGE_SIZE = 100;

    private IConversationListAdapter adapter;
    private final List<ConversationInfo> loadedList = new ArrayList<>();
    private V2TIMConversationListener conversationListener;

    public void setAdapter(IConversationListAdapter adapter) {
        this.adapter = adapter;
        notifyAdapter();
    }

    /** Follows the IM's new and changed conversations from now on. */
    public void setConversationListener() {
        if (conversationListener != null) {
            return;
        }
        conversationListener = new V2TIMConversationListener() {
            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                ConversationPresenter.this.onNewConversation(convert(conversationList));
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                ConversationPresenter.this.onConversationChanged(convert(conversationList));
            }
        };
        V2TIMManager.getConversationManager().addConversationListener(conversationListener);
    }

    public void removeConversationListener() {
        if (conversationListener != null) {
            V2TIMManager.getConversationManager().removeConversationListener(conversationListener);
            conversationListener = null;
        }
    }

    /** Loads from nextSeq (0 = from the start, replacing what was loaded) to the end, one onLoadConversationCompleted per page. */
    public void loadConversation(final long nextSeq) {
        V2TIMManager.getConversationManager().getConversationList(nextSeq, PAGE_SIZE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                if (nextSeq == 0) {
                    loadedList.clear();
                }
                onLoadConversationCompleted(convert(result.getConversationList()));
                // This stub keeps requesting pages until the IM reports the list finished.
                // TUIKit's presenter loads a single page here and fetches later pages only through
                // loadMoreConversation.
                if (!result.isFinished()) {
                    loadConversation(result.getNextSeq());
                }
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "loadConversation failed: " + code + " " + desc);
            }
        });
    }

    public void onLoadConversationCompleted(List<ConversationInfo> conversationInfoList) {
        merge(conversationInfoList);
    }

    public void onNewConversation(List<ConversationInfo> conversationInfoList) {
        merge(conversationInfoList);
    }

    public void onConversationChanged(List<ConversationInfo> conversationInfoList) {
        merge(conversationInfoList);
    }

    /** Flips the conversation's pin in the IM; the row follows through the conversation listener. */
    public void setConversationTop(ConversationInfo conversationInfo, final IUIKitCallback callBack) {
        V2TIMManager.getConversationManager().pinConversation(conversationInfo.getConversationId(), !conversationInfo.isTop(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "setConversationTop failed: " + code + " " + desc);
                if (callBack != null) {
                    callBack.onError("TUIConversation", code, desc);
                }
            }
        });
    }

    /** Deletes the conversation and its messages in the IM, then drops its row. */
    public void deleteConversation(final ConversationInfo conversationInfo) {
        V2TIMManager.getConversationManager().deleteConversation(conversationInfo.getConversationId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                removeById(conversationInfo.getId());
                notifyAdapter();
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "deleteConversation failed: " + code + " " + desc);
            }
        });
    }

    /** Clears the conversation's messages in the IM; the row follows through the conversation listener. */
    public void clearConversationMessage(ConversationInfo conversationInfo) {
        V2TIMManager.getMessageManager().clearC2CHistoryMessage(conversationInfo.getId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "clearConversationMessage failed: " + code + " " + desc);
            }
        });
    }

    private static List<ConversationInfo> convert(List<V2TIMConversation> conversations) {
        List<ConversationInfo> out = new ArrayList<>();
        if (conversations != null) {
            for (V2TIMConversation c : conversations) {
                out.add(new ConversationInfo(c));
            }
        }
        return out;
    }

    private void merge(List<ConversationInfo> infos) {
        if (infos == null) {
            return;
        }
        for (ConversationInfo info : infos) {
            if (info == null) {
                continue;
            }
            removeById(info.getId());
            loadedList.add(info);
        }
        Collections.sort(loadedList, (a, b) -> {
            if (a.isTop() != b.isTop()) {
                return a.isTop() ? -1 : 1;
            }
            return Long.compare(b.getOrderKey(), a.getOrderKey());
        });
        notifyAdapter();
    }

    private void removeById(String id) {
        for (int i = loadedList.size() - 1; i >= 0; i--) {
            String other = loadedList.get(i).getId();
            if (other != null && other.equals(id)) {
                loadedList.remove(i);
            }
        }
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.onDataSourceChanged(new ArrayList<>(loadedList));
        }
    }
}
