/*
 * Holds the logged-in user's data as a plain holder: identity and contact Strings, several int
 * counters and codes, and a nested ZtInfoBean with a name, address and kf_tel. Nothing here
 * validates or updates itself; each counter changes only through its setter.
 */
package com.alvara.zhenhuan.bean;

/**
 * The logged-in user. type 0 means no account type is chosen yet (1 merchant, 2 personal); zt_info
 * is the pickup point with the customer service phone.
 */
public class UserBean {

    private int id;

    private String name;

    private String telephone;

    private String icon;

    private String shop;

    /**
     * An int code accepted without a range check; it reads 0 until set, so a bean never filled
     * looks the same as one carrying 0.
     */
    private int type;

    private int from;

    /**
     * integral is an int, so comparing it with a price String such as "500" means parsing that
     * String first.
     */
    private int integral;

    /**
     * The four count_ fields are independent ints; none is derived from another, and no setter
     * stops a negative value.
     */
    private int count_pay;

    private int count_receiver;

    private int count_service;

    private int count_cart;

    /**
     * May be null when never set, so reading getZt_info().getKf_tel() needs a null check first.
     */
    private ZtInfoBean zt_info;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getCount_pay() {
        return count_pay;
    }

    public void setCount_pay(int count_pay) {
        this.count_pay = count_pay;
    }

    public int getCount_receiver() {
        return count_receiver;
    }

    public void setCount_receiver(int count_receiver) {
        this.count_receiver = count_receiver;
    }

    public int getCount_service() {
        return count_service;
    }

    public void setCount_service(int count_service) {
        this.count_service = count_service;
    }

    public int getCount_cart() {
        return count_cart;
    }

    public void setCount_cart(int count_cart) {
        this.count_cart = count_cart;
    }

    public ZtInfoBean getZt_info() {
        return zt_info;
    }

    public void setZt_info(ZtInfoBean zt_info) {
        this.zt_info = zt_info;
    }

    public static class ZtInfoBean {

        private String name;

        private String address;

        /**
         * kf_tel is a String, so leading zeros or symbols in a phone number are kept as given.
         */
        private String kf_tel;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getKf_tel() {
            return kf_tel;
        }

        public void setKf_tel(String kf_tel) {
            this.kf_tel = kf_tel;
        }
    }
}
