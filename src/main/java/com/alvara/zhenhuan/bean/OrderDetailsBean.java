/*
 * Holds one order's details. The wrapper's DataBean carries payment and timing Strings, a
 * delivery-mode int, two price Strings and three nested parts: ActionBean for state and buttons,
 * AddressBean for the recipient, and a list of GoodsBean rows. The classes are plain holders; no
 * method computes totals or checks that the goods list matches price_total.
 */
package com.alvara.zhenhuan.bean;

import java.util.List;

/**
 * Order details answer. distribution_type 1 is delivery, else pickup.
 */
public class OrderDetailsBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String pay_number;

        /**
         * The time stays a String, so any date logic needs the caller to parse it; a null or badly
         * formed value is stored unchanged.
         */
        private String create_time;

        /**
         * Only an int code: any value is accepted, and 0 is read when unset.
         */
        private int distribution_type;

        private String price_total;

        /**
         * The delivery charge is a String kept apart from price_total; nothing here adds one to
         * the other.
         */
        private String price_distribution;

        private ActionBean action;

        private AddressBean address;

        /**
         * Stored as the caller's list, not a copy; a null list means no goods were set.
         */
        private List<GoodsBean> goods;

        public String getPay_number() {
            return pay_number;
        }

        public void setPay_number(String pay_number) {
            this.pay_number = pay_number;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getDistribution_type() {
            return distribution_type;
        }

        public void setDistribution_type(int distribution_type) {
            this.distribution_type = distribution_type;
        }

        public String getPrice_total() {
            return price_total;
        }

        public void setPrice_total(String price_total) {
            this.price_total = price_total;
        }

        public String getPrice_distribution() {
            return price_distribution;
        }

        public void setPrice_distribution(String price_distribution) {
            this.price_distribution = price_distribution;
        }

        public ActionBean getAction() {
            return action;
        }

        public void setAction(ActionBean action) {
            this.action = action;
        }

        public AddressBean getAddress() {
            return address;
        }

        public void setAddress(AddressBean address) {
            this.address = address;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public void setGoods(List<GoodsBean> goods) {
            this.goods = goods;
        }

        /**
         * status_str is the state text; action lists the button codes, comma-separated (e.g. "1,8").
         */
        public static class ActionBean {

            private String status_str;

            /**
             * The whole code list is one String that callers split on commas themselves. For
             * "1,8", split(",") gives "1" and "8"; for an empty String it returns one empty
             * element rather than none, and a null value must be checked before splitting.
             */
            private String action;

            public String getStatus_str() {
                return status_str;
            }

            public void setStatus_str(String status_str) {
                this.status_str = status_str;
            }

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }
        }

        public static class AddressBean {

            private String name;

            private String phone;

            /**
             * address is a single String here, unlike PreviewBean's list of addresses; name and
             * phone sit beside it unvalidated.
             */
            private String address;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }
        }

        public static class GoodsBean {

            private String goods_title;

            private String goods_icon;

            private String goods_price_current;

            /**
             * number is an int count. Any row total has to be worked out by the caller from
             * goods_price_current, which is a String, and nothing here multiplies the two.
             */
            private int number;

            public String getGoods_title() {
                return goods_title;
            }

            public void setGoods_title(String goods_title) {
                this.goods_title = goods_title;
            }

            public String getGoods_icon() {
                return goods_icon;
            }

            public void setGoods_icon(String goods_icon) {
                this.goods_icon = goods_icon;
            }

            public String getGoods_price_current() {
                return goods_price_current;
            }

            public void setGoods_price_current(String goods_price_current) {
                this.goods_price_current = goods_price_current;
            }

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }
        }
    }
}
