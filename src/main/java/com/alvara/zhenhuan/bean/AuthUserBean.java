package com.alvara.zhenhuan.bean;

/**
 * Response wrapper holding the current UserBean in its data field.
 */
public class AuthUserBean {

    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
