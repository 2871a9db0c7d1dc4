/*
 * Holds one goods-details response as plain mutable data. The outer object wraps a single
 * DataBean, which carries the item's text fields, two image lists and a list of ExtPriceBean price
 * rows. Nothing is computed or validated: each getter returns exactly what its setter last stored,
 * and unset fields keep Java defaults (null for objects, 0 for ints).
 */
package com.alvara.zhenhuan.bean;

import java.util.List;

/**
 * Goods details answer. html_info and html_parameters are page URLs for the two tabs.
 */
public class GoodsDetailsBean {

    /**
     * Null until setData is called, so a chained read such as getData().getTitle() on an unset
     * bean throws a NullPointerException.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int id;

        private String title;

        private String icon;

        private String unit;

        private String standard;

        private String html_info;

        private String html_parameters;

        /**
         * Kept as an int rather than a boolean, so any value is accepted, and it reads 0 when
         * never set.
         */
        private int is_collection;

        /**
         * The element type is left open as a wildcard, so callers must cast each element to the
         * type they expect, and they cannot add anything but null through this reference.
         */
        private List<?> seckill;

        private List<String> photos;

        /**
         * The setter stores the passed list itself, not a copy, so later changes to that list are
         * visible through getExt_price.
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

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public String getHtml_info() {
            return html_info;
        }

        public void setHtml_info(String html_info) {
            this.html_info = html_info;
        }

        public String getHtml_parameters() {
            return html_parameters;
        }

        public void setHtml_parameters(String html_parameters) {
            this.html_parameters = html_parameters;
        }

        public int getIs_collection() {
            return is_collection;
        }

        public void setIs_collection(int is_collection) {
            this.is_collection = is_collection;
        }

        public List<?> getSeckill() {
            return seckill;
        }

        public void setSeckill(List<?> seckill) {
            this.seckill = seckill;
        }

        public List<String> getPhotos() {
            return photos;
        }

        public void setPhotos(List<String> photos) {
            this.photos = photos;
        }

        public List<ExtPriceBean> getExt_price() {
            return ext_price;
        }

        public void setExt_price(List<ExtPriceBean> ext_price) {
            this.ext_price = ext_price;
        }

        public static class ExtPriceBean {

            /**
             * Price, unit and code are all Strings, so a caller doing arithmetic on price must
             * parse it first and handle a null or non-numeric value.
             */
            private String price;

            private String unit;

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
}
