/*
 * Plain holder for a WeChat user profile answer with unionid, avatar url and nickname. Each field
 * is read and written only through its getter and setter, without checks, so any of them may be
 * null.
 */
package com.alvara.zhenhuan.bean;

/**
 * WeChat user info answer.
 */
public class WXInfo2Bean {

    private String unionid;

    private String headimgurl;

    private String nickname;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
