/*
 * Holds one goods row as an Entity subclass: an int id plus title, icon and price_current Strings,
 * each stored and returned as given.
 */
package com.alvara.zhenhuan.bean;

import com.alvara.library.base.Entity;

/**
 * One goods row of a promotion topic.
 */
public class PromotionBean extends Entity {

    private int id;

    private String title;

    private String icon;

    /**
     * The price is a String, so sorting or comparing rows by price needs parsing first.
     */
    private String price_current;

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
}
