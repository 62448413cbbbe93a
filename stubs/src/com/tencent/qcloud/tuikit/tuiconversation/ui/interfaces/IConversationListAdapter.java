// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.IConversationListAdapter: what the presenter feeds.
package com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.List;

public interface IConversationListAdapter {
    /** The whole list as it now stands, in display order. */
    void onDataSourceChanged(List<ConversationInfo> dataSource);
}
