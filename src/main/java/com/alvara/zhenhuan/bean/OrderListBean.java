/*
 * Holds one row of an order list and extends Entity. It adds an id, a payment number, a total, a
 * post_url String, an ActionBean for state and button codes, and a list of GoodsBean rows.
 * ActionBean and GoodsBean mirror the same-named nested classes of OrderDetailsBean field for
 * field, yet they are separate types, so one cannot be passed where the other is expected.
 */
package com.alvara.zhenhuan.bean;

import com.alvara.library.base.Entity;

import java.util.List;

/**
 * One order row of the paged order list.
 */
public class OrderListBean extends Entity {

    /**
     * An int that reads 0 until set.
     */
    private int id;

    private String pay_number;

    private String price_total;

    /**
     * post_url is kept as a plain String; nothing here checks its form.
     */
    private String post_url;

    private ActionBean action;

    /**
     * Stored and returned as the same list reference, not a copy.
     */
    private List<GoodsBean> goods;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPay_number() {
        return pay_number;
    }

    public void setPay_number(String pay_number) {
        this.pay_number = pay_number;
    }

    public String getPrice_total() {
        return price_total;
    }

    public void setPrice_total(String price_total) {
        this.price_total = price_total;
    }

    public String getPost_url() {
        return post_url;
    }

    public void setPost_url(String post_url) {
        this.post_url = post_url;
    }

    public ActionBean getAction() {
        return action;
    }

    public void setAction(ActionBean action) {
        this.action = action;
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
         * One comma-joined String that callers split themselves; calling split directly on a null
         * value throws.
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

    public static class GoodsBean {

        private String goods_title;

        private String goods_icon;

        private String goods_price_current;

        /**
         * An int count with no lower bound, so zero or negative values are stored as given.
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
