/*
 * Gson target for one row of a paged goods list, made Serializable through Entity. Besides id,
 * title, icon and current price, it carries seckill, left untyped, and ext_price, the price
 * options. Each option has its own price, unit and code.
 */
package com.alvara.zhenhuan.bean;

import com.alvara.library.base.Entity;

import java.util.List;

/**
 * One goods row of a paged goods list. ext_price holds the price options (single piece, whole
 * box); code identifies the option when adding to the cart.
 */
public class GoodsBean extends Entity {

    private int id;

    private String title;

    private String icon;

    private String price_current;

    /**
     * Typed List<?>, so Gson accepts any elements but builds them as its generic maps, lists,
     * strings and numbers rather than beans.
     */
    private List<?> seckill;

    /**
     * Null when the row has no ext_price key.
     */
    private List<ExtPriceBean> ext_price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPrice_current() {
        return price_current;
    }

    public void setPrice_current(String price_current) {
        this.price_current = price_current;
    }

    public List<?> getSeckill() {
        return seckill;
    }

    public void setSeckill(List<?> seckill) {
        this.seckill = seckill;
    }

    public List<ExtPriceBean> getExt_price() {
        return ext_price;
    }

    public void setExt_price(List<ExtPriceBean> ext_price) {
        this.ext_price = ext_price;
    }

    public static class ExtPriceBean {

        /**
         * The option's price as text, separate from the row's price_current.
         */
        private String price;

        private String unit;

        /**
         * The value sent with an add-to-cart request to choose this option.
         */
        private String code;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
