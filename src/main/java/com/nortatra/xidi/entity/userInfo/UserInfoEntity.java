/*
 * Carries a user's profile fields through plain getters and setters, with a few display helpers on
 * top. getAge and getIntro replace an empty value with fixed default text and store it back in the
 * field, so later reads see the default. getYouth_no and getGenderString turn missing or numeric
 * values into text. genderTagIcon and getGenderIcon map a gender code string to a drawable, and
 * isVip tests vip_kind against a fixed set of values.
 */
package com.nortatra.xidi.entity.userInfo;

import android.text.TextUtils;

import com.nortatra.xidi.R;

import java.util.List;

/**
 * 用户基本信息
 */
public class UserInfoEntity {
    private long id;
    private int user_followed_count;
    private int followed_user_count;
    private int friend_count; //好友数
    private String im_user_id;
    private String nickname;
    /**
     * Public and without a setter, so it is written directly; getYouth_no is its only accessor and
     * maps null to placeholder text.
     */
    public String youth_no;
    private int gender;
    private String birthday;
    private String age;
    private String phone;
    private String avatar;
    private String cover_img;
    private String intro;
    private String province;
    private String city;
    /**
     * Starts as an empty string rather than null, until setDistrict replaces it, possibly with
     * null.
     */
    private String district = "";
    private String security_code;
    private int is_security_on;
    private int vip_kind;
    private String vip_flag_img;
    private String gender_str;
    private String gender_change;
    private int is_manager;
    /**
     * Has no default, so getWant_genders returns null until it is set.
     */
    private List<String> want_genders;
    private int relation;

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getAge() {
        // TextUtils.isEmpty covers both null and ""; the default is written into the field, so
        // after the first call getAge can no longer tell that the age was unset.
        if (TextUtils.isEmpty(age)) {
            age = "20岁";
        }
        return age;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrict() {
        return district;
    }


    public int getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(int is_manager) {
        this.is_manager = is_manager;
    }

    public String getGender_change() {
        return gender_change;
    }

    public void setGender_change(String gender_change) {
        this.gender_change = gender_change;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Static, so it can tag any code string, not only this user's. It returns 0 for null or for
     * any code other than the three listed, e.g. "XX" gives 0, so callers must check for 0 before
     * using the result as a resource id.
     */
    public static int genderTagIcon(String genderStr) {
        int icon = 0;
        // The null test must come first, because the branches below call equals on genderStr.
        if (genderStr == null) {
            return 0;
        } else if (genderStr.equals("CD")) {
            icon = R.drawable.cd_tag;
        } else if (genderStr.equals("TS")) {
            icon = R.drawable.ts_tag;
        } else if (genderStr.equals("ZN")) {
            icon = R.drawable.zn_tag;
        }
        return icon;
    }

    /**
     * Unlike genderTagIcon, null and unknown codes fall back to cd_tag, so this always returns
     * a usable drawable.
     */
    public int getGenderIcon() {
        // Tested first because gender_str.equals would throw on null.
        if (gender_str == null) {
            return R.drawable.cd_tag;
        } else if (gender_str.equals("CD")) {
            return R.drawable.cd_tag;
        } else if (gender_str.equals("TS")) {
            return R.drawable.ts_tag;
        } else if (gender_str.equals("ZN")) {
            return R.drawable.zn_tag;
        }
        return R.drawable.cd_tag;
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public int getGender() {
        return gender;
    }

    public String getYouth_no() {
        // Only null becomes the placeholder; an empty string is returned as is, unlike getAge and
        // getIntro, which treat empty like null.
        return youth_no == null ? "无" : youth_no;
    }

    public String getGenderString() {
        // 1 and 2 map to the two fixed labels; 0, the int default when unset, and any other value
        // give the not-filled label.
        return gender == 1 ? "男" : gender == 2 ? "女" : "未填写";
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIm_user_id() {
        return im_user_id;
    }

    public void setIm_user_id(String im_user_id) {
        this.im_user_id = im_user_id;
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

    public String getIntro() {
        // Same store-back default as getAge: a null or empty intro is replaced in the field
        // itself, so a later getIntro returns the placeholder, not the original value.
        if (TextUtils.isEmpty(intro)) {
            intro = "TA很懒，还没用填写签名";
        }
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getFriend_count() {
        return friend_count;
    }

    public void setFriend_count(int friend_count) {
        this.friend_count = friend_count;
    }

    public int getUser_followed_count() {
        return user_followed_count;
    }

    public void setUser_followed_count(int user_followed_count) {
        this.user_followed_count = user_followed_count;
    }

    public int getFollowed_user_count() {
        return followed_user_count;
    }

    public void setFollowed_user_count(int followed_user_count) {
        this.followed_user_count = followed_user_count;
    }

    public String getSecurity_code() {
        return security_code;
    }

    public void setSecurity_code(String security_code) {
        this.security_code = security_code;
    }

    public int getIs_security_on() {
        return is_security_on;
    }

    public void setIs_security_on(int is_security_on) {
        this.is_security_on = is_security_on;
    }

    public int getVip_kind() {
        return vip_kind;
    }

    public void setVip_kind(int vip_kind) {
        this.vip_kind = vip_kind;
    }

    public String getVip_flag_img() {
        return vip_flag_img;
    }

    public void setVip_flag_img(String vip_flag_img) {
        this.vip_flag_img = vip_flag_img;
    }

    public String getGender_str() {
        return gender_str;
    }

    public void setGender_str(String gender_str) {
        this.gender_str = gender_str;
    }


    public List<String> getWant_genders() {
        return want_genders;
    }

    public void setWant_genders(List<String> want_genders) {
        this.want_genders = want_genders;
    }

    public boolean isVip() {
        // Only vip_kind values 10, 100 and 1 count; 0, the default when unset, and any other value
        // return false.
        if (10 == vip_kind || 100 == vip_kind || 1 == vip_kind) {
            return true;
        }
        return false;
    }


}
