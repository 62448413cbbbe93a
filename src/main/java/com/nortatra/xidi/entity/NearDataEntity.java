/*
 * Holds a list of nearby-user records, each a DataBean of plain fields with getters and setters.
 * Several getters derive display values and store them back into fields: the online and join
 * labels, the city taken from user_local, the photo list split from user_photo, and a placeholder
 * introduction. These caches are filled on first read and only recomputed while empty, so setting
 * the source field afterwards does not change what the derived getter returns.
 */
package com.nortatra.xidi.entity;

import android.text.TextUtils;

import com.nortatra.xidi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NearDataEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private long id;
        private String avatar;
        private String nickname;
        private String introduction;
        private String gender_str;
        private int user_age;
        private String user_distance;
        private String phone;
        private String nearby;

        public void setNearby(String nearby) {
            this.nearby = nearby;
        }

        public String getNearby() {
            return nearby;
        }

        public String getNearby_recommend() {
            return nearby_recommend;
        }

        public void setNearby_recommend(String nearby_recommend) {
            this.nearby_recommend = nearby_recommend;
        }

        private String nearby_recommend;

        private int user_vip_kind;


        /**
         * Matching is exact and case-sensitive; null, "CD" and any unrecognised value all map to
         * the cd_tag drawable.
         */
        public int getGenderIcon() {
            if (gender_str==null) {
                return R.drawable.cd_tag;
            }
            if (gender_str.equals("CD")) {
                return R.drawable.cd_tag;
            } else if (gender_str.equals("TS")) {
                return R.drawable.ts_tag;
            } else if (gender_str.equals("ZN")) {
                return R.drawable.zn_tag;
            } else {
                return R.drawable.cd_tag;
            }
        }
        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getGender_str() {
            return gender_str;
        }

        public void setGender_str(String gender_str) {
            this.gender_str = gender_str;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        /**
         * A null or empty introduction is replaced by the placeholder text and stored, so the
         * field is never empty after the first read.
         */
        public String getIntroduction() {
            if (TextUtils.isEmpty(introduction)) {
                introduction = "TA太懒了，还没有个人简介~";
            }
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getUser_age() {
            return user_age;
        }

        public void setUser_age(int user_age) {
            this.user_age = user_age;
        }

        public long getUser_create_duration() {
            return user_create_duration;
        }

        public void setUser_create_duration(long user_create_duration) {
            this.user_create_duration = user_create_duration;
        }

        /**
         * Picks a label from user_create_duration on the first call and caches it: values up to 1
         * give the just-joined label, up to 24 the joined-today label, larger the recently-joined
         * label; e.g. 5 gives joined today.
         */
        public String getCreateTimeShow(){
            if (!TextUtils.isEmpty(createTimeShow)) {
                return createTimeShow;
            } else {
                if (user_create_duration<=1) {//一小时之内加入
                    createTimeShow="刚刚加入";
                } else if (user_create_duration<=24){//当天内加入
                    createTimeShow="今日加入";
                } else {
                    createTimeShow="最近加入";
                }
                return createTimeShow;
            }
        }

        /**
         * Builds the online label from user_open_duration in minutes and caches it: 45 gives 45
         * minutes ago, 150 gives 150/60 = 2 hours ago by integer division, 1440 still gives 24
         * hours, and 1441 or more the came-recently label.
         */
        public String getJoinTimeShow() {
            if (!TextUtils.isEmpty(joinTimeShow)) {
                return joinTimeShow;
            } else {
                if (user_open_duration<=10) {//10分钟之内刚刚在线
                    joinTimeShow="刚刚在线";
                } else if (user_open_duration<=60){//一小时之内在线
                    joinTimeShow=user_open_duration+"分钟前在线";
                } else if (user_open_duration<=24*60){//一天之内在线
                    joinTimeShow=user_open_duration/60+"小时前在线";
                } else {
                    joinTimeShow="最近来过";
                }
                return joinTimeShow;
            }
        }

        private String createTimeShow;

        private String joinTimeShow;

        public String getUser_distance() {
            return user_distance;
        }

        public void setUser_distance(String user_distance) {
            this.user_distance = user_distance;
        }

        public int getUser_is_new() {
            return user_is_new;
        }

        public void setUser_is_new(int user_is_new) {
            this.user_is_new = user_is_new;
        }

        private int user_is_new;
        private long user_create_duration;
        //由用户地址获取的城市
        private String city;
        /**
         * Returns the cached city if set; otherwise an empty user_local yields "" without caching,
         * and a value split on "·" yields the second segment when there are two or more, else the
         * first, e.g. "A·B·C" gives "B" and "A" gives "A".
         */
        public String getCity() {
            if (!TextUtils.isEmpty(city)) {
                return city;
            } else {
                if (TextUtils.isEmpty(user_local)) {
                    return "";
                } else {
                    String[] split = user_local.split("·");
                    if (split.length>1) {
                        city = split[1];
                    } else {
                        city = split[0];
                    }
                    return city;
                }
            }
        }

        public String getUser_local() {
            return user_local;
        }

        public void setUser_local(String user_local) {
            this.user_local = user_local;
        }

        private String user_local;

        private int user_online;

        public int getUser_online() {
            return user_online;
        }

        public void setUser_online(int user_online) {
            this.user_online = user_online;
        }

        public long getUser_open_duration() {
            return user_open_duration;
        }

        public void setUser_open_duration(long user_open_duration) {
            this.user_open_duration = user_open_duration;
        }

        private long user_open_duration;
        private String user_photo;

        public String getUser_photo() {
            return user_photo;
        }

        public void setUser_photo(String user_photo) {
            this.user_photo = user_photo;
        }

        public int getUser_vip_kind() {
            return user_vip_kind;
        }

        public void setUser_vip_kind(int user_vip_kind) {
            this.user_vip_kind = user_vip_kind;
        }


        private ArrayList<String> userPhotos;
        /**
         * Creates the list lazily and fills it by splitting user_photo on newlines only while it
         * is empty, e.g. "a\nb" gives [a, b]; the same mutable list is returned every time, so
         * callers' edits persist and a later setUser_photo has no effect once it is filled.
         */
        public ArrayList<String> getUserPhotos() {
            if (userPhotos==null) {
                userPhotos = new ArrayList<>();
            }
            if (TextUtils.isEmpty(user_photo)) {
                return userPhotos;
            } else {
                if (userPhotos.isEmpty()) {
                    userPhotos.addAll(Arrays.asList(user_photo.split("\\n")));
                }
                return userPhotos;
            }
        }

        /**
         * Any vip kind other than 0 and -1 counts as VIP.
         */
        public boolean haveVip() {
            return user_vip_kind != 0 && -1 != user_vip_kind;
        }

        /**
         * 10 and 100 get specific names; every other value, including 0 and -1 for which haveVip
         * is false, returns the generic name, so the result alone does not tell whether the user
         * has VIP.
         */
        public String getVipName() {
            if (10 == user_vip_kind) {
                return "年VIP";
            } else if (100 == user_vip_kind) {
                return "永VIP";
            } else {
                return "VIP";
            }
        }

    }
}
