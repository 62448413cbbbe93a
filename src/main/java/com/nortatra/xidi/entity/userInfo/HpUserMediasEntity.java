/*
 * Holds a user id and that user's list of media entries, each an is_top int and a URL, and lets
 * both pass through an Android Parcel. The outer writeToParcel writes the list with writeTypedList
 * and then the id. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order and rebuilds each entry with MediasBean.CREATOR. MediasBean writes its int before its
 * string, and both its Parcel constructor and readFromParcel read in that order.
 */
package com.nortatra.xidi.entity.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HpUserMediasEntity implements Parcelable {
    private List<MediasBean> medias;
    private String user_id;
    public List<MediasBean> getMedias() {
        return medias;
    }

    public void setMedias(List<MediasBean> medias) {
        this.medias = medias;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of these writes must mirror the Parcel constructor below; swapping them would
        // make readString consume list data.
        parcel.writeTypedList(medias);
        parcel.writeString(user_id);
    }
    protected HpUserMediasEntity(Parcel parcel) {
        // createTypedArrayList returns an ArrayList, whatever List type was set before writing.
        medias=parcel.createTypedArrayList(MediasBean.CREATOR);
        user_id=parcel.readString();
    }
    public static final Creator<HpUserMediasEntity> CREATOR = new Creator<HpUserMediasEntity>() {
        public HpUserMediasEntity createFromParcel(Parcel in) {
            return new HpUserMediasEntity(in);
        }

        public HpUserMediasEntity[] newArray(int size) {
            return new HpUserMediasEntity[size];
        }
    };
    public static class MediasBean implements Parcelable{
        private int is_top;
        private String url;

        public int getIs_top() {
            return is_top;
        }

        public void setIs_top(int is_top) {
            this.is_top = is_top;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(is_top);
            parcel.writeString(url);
        }
        /**
         * Refills an existing instance in place instead of creating one, reading int then string
         * to match writeToParcel.
         */
        public void readFromParcel(Parcel in) {
            is_top=in.readInt();
            url=in.readString();
        }
        public MediasBean() {}
        protected MediasBean(Parcel parcel) {
            is_top=parcel.readInt();
            url=parcel.readString();
        }

        public static final Creator<MediasBean> CREATOR = new Creator<MediasBean>() {
            public MediasBean createFromParcel(Parcel in) {
                return new MediasBean(in);
            }
            public MediasBean[] newArray(int size) {
                return new MediasBean[size];
            }
        };
    }
}
