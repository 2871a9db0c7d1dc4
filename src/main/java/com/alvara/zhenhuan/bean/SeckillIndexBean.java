/*
 * Holds one session as an Entity subclass: an int id, a slide String, an end time and a list of
 * nested GoodsBean rows, each with a title, icon and price_current but no id.
 */
package com.alvara.zhenhuan.bean;

import com.alvara.library.base.Entity;

import java.util.List;

/**
 * One flash-sale session: banner image, end time in seconds (UTC) and its first goods.
 */
public class SeckillIndexBean extends Entity {

    private int id;

    private String slide;

    /**
     * An int count of seconds. To get milliseconds, widen it to long before multiplying, since
     * 1700000000 times 1000 overflows an int.
     */
    private int time_end_utc;

    private List<GoodsBean> goods;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSlide() {
        return slide;
    }

    public void setSlide(String slide) {
        this.slide = slide;
    }

    public int getTime_end_utc() {
        return time_end_utc;
    }

    public void setTime_end_utc(int time_end_utc) {
        this.time_end_utc = time_end_utc;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    /**
     * GoodsBean has no id field, so rows here cannot be matched to a goods id from this data
     * alone.
     */
    public static class GoodsBean {

        private String title;

        private String icon;

        private String price_current;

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
}
