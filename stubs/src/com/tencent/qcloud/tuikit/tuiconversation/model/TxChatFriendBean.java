// Stand-in for the app's modified TUIKit class com.tencent.qcloud.tuikit.tuiconversation.model.TxChatFriendBean.
package com.tencent.qcloud.tuikit.tuiconversation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chat partner a notification opens (uid and name), passed as a Parcelable extra.
 */
public class TxChatFriendBean implements Parcelable {
    private String friendUid;
    private String friendName;

    public TxChatFriendBean() {
    }

    public TxChatFriendBean(String friendUid, String friendName) {
        this.friendUid = friendUid;
        this.friendName = friendName;
    }

    protected TxChatFriendBean(Parcel in) {
        friendUid = in.readString();
        friendName = in.readString();
    }

    public String getFriendUid() {
        return friendUid;
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(friendUid);
        dest.writeString(friendName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TxChatFriendBean> CREATOR = new Creator<TxChatFriendBean>() {
        @Override
        public TxChatFriendBean createFromParcel(Parcel in) {
            return new TxChatFriendBean(in);
        }

        @Override
        public TxChatFriendBean[] newArray(int size) {
            return new TxChatFriendBean[size];
        }
    };
}
