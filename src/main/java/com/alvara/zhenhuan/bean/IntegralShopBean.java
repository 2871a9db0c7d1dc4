package com.alvara.zhenhuan.bean;

import com.alvara.library.base.Entity;

/**
 * One points-shop goods row, passed to the exchange screen in an Intent (Entity is Serializable).
 * The price in points is a String and is parsed before comparing.
 */
public class IntegralShopBean extends Entity {

    private int id;

    private String title;

    private String icon;

    private String price;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
