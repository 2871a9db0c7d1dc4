/*
 * Holds one row of a points-spending record as five strings, each exposed through a getter and a
 * setter. Nothing here converts or checks the values, so a price or time stays in the text form it
 * was set with.
 */
package com.alvara.zhenhuan.bean;

import com.alvara.library.base.Entity;

public class IntegralRecordBean extends Entity{

    private String pay_number;

    private String goods_title;

    private String goods_icon;

    /**
     * Kept as a String, so any arithmetic on it needs the caller to parse it first.
     */
    private String price;

    private String created_at;

    public String getPay_number() {
        return pay_number;
    }

    public void setPay_number(String pay_number) {
        this.pay_number = pay_number;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
