/*
 * Holds a WeChat user-info reply in fields named exactly like its JSON keys, so a reflection-based
 * JSON library can fill it. There are only getters, so values come solely from that mapping.
 * Serializable lets the whole object be put into an Intent or Bundle.
 */
package com.bramebex.gridsplus.wxapi;

import java.io.Serializable;

/**
 * WeChat sns/userinfo reply (field names are its JSON keys); sex 1 = male, 2 = female.
 */
public class WXUserResult implements Serializable {

    private String openid;
    private String nickname;
    /**
     * An absent key leaves 0, which is neither of the two codes in the class comment.
     */
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
