/*
 * Holds a login response: the wrapper's DataBean pairs a token String with a UserBean, both stored
 * as given with no checks.
 */
package com.alvara.zhenhuan.bean;

/**
 * Login answer: the session token and the user.
 */
public class LoginBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null until set; nothing here rejects an empty token.
         */
        private String token;

        private UserBean user;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }
}
