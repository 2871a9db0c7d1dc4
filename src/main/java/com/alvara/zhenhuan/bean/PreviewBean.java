/*
 * Holds an order preview: the wrapper's DataBean carries two price Strings, a list of AddressBean
 * entries and a list of GoodsBean rows. Unlike OrderDetailsBean, address here is a list, so a
 * screen must choose one entry, and GoodsBean adds goods_unit. No method selects an address, sums
 * prices or validates any field.
 */
package com.alvara.zhenhuan.bean;

import java.util.List;

/**
 * Order preview answer: the chosen cart goods, the user's addresses and the prices.
 */
public class PreviewBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Both totals are Strings, so they must be parsed before any arithmetic, and null is
         * stored as given.
         */
        private String price_total;

        private String price_distribution;

        /**
         * A list rather than one address; it may be null or empty, in which case there is nothing
         * to choose from.
         */
        private List<AddressBean> address;

        private List<GoodsBean> goods;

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

        public List<AddressBean> getAddress() {
            return address;
        }

        public void setAddress(List<AddressBean> address) {
            this.address = address;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public void setGoods(List<GoodsBean> goods) {
            this.goods = goods;
        }

        public static class AddressBean {

            /**
             * An int that reads 0 when unset, so 0 alone cannot tell a missing address from a real
             * one.
             */
            private int id;

            private String name;

            private String phone;

            private String address;

            /**
             * type is a String here, not an int as in the other beans, so comparisons must use
             * equals rather than ==.
             */
            private String type;

            /**
             * An int flag with no uniqueness check, so several entries, or none, may carry the
             * same value; a caller looking for a default must handle finding zero or several
             * matches.
             */
            private int is_default;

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

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getIs_default() {
                return is_default;
            }

            public void setIs_default(int is_default) {
                this.is_default = is_default;
            }
        }

        public static class GoodsBean {

            private String goods_title;

            private String goods_icon;

            private String goods_price_current;

            /**
             * number is an int count and goods_unit a separate String; nothing here joins or
             * checks the two.
             */
            private int number;

            private String goods_unit;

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

            public String getGoods_unit() {
                return goods_unit;
            }

            public void setGoods_unit(String goods_unit) {
                this.goods_unit = goods_unit;
            }
        }
    }
}
