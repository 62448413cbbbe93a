/*
 * Adds a recent_act_num count to every field and helper inherited from UserInfoEntity.
 */
package com.nortatra.xidi.entity.userInfo;

/**
 * 他人信息
 */
public class OtherUserInfoEntity extends UserInfoEntity{
    private int recent_act_num;

    public int getRecent_act_num() {
        return recent_act_num;
    }

    public void setRecent_act_num(int recent_act_num) {
        this.recent_act_num = recent_act_num;
    }
}
