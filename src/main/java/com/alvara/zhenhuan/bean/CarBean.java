/*
 * Gson target for one cart row: the row's id and quantity, plus the goods' title, icon, current
 * price and unit in goods_-prefixed fields. Field names must equal the JSON keys for Gson to fill
 * them.
 */
package com.alvara.zhenhuan.bean;

/**
 * One cart row.
 */
public class CarBean {

    private int id;

    /**
     * How many of this goods are in the cart.
     */
    private int number;

    private String goods_title;

    private String goods_icon;

    /**
     * The price arrives as text and must be parsed before any arithmetic.
     */
    private String goods_price_current;

    private String goods_unit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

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

    public String getGoods_unit() {
        return goods_unit;
    }

    public void setGoods_unit(String goods_unit) {
        this.goods_unit = goods_unit;
    }
}
