/*
 * Holds one home-page response: a wrapper around a DataBean whose lists feed the page's sections.
 * SlideBean is shared by slide and footer, GoodsBeanX by goods, SeckillBean by seckill, and
 * TopicBean by the seven lists a1, a2, a3, b, c, d1 and d2. Every class is a plain holder with no
 * logic: getters hand back the stored references, and unset fields keep Java defaults.
 */
package com.alvara.zhenhuan.bean;

import java.util.List;

/**
 * Home page answer. slide and footer are banners (type 1 opens the web page ext, type 2 the
 * goods ext); a1 to d2 are promotion slots, each showing its first topic.
 */
public class HomeBean {

    /**
     * Null until setData runs, so chained reads such as getData().getSlide() need a prior null
     * check.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * img_rank and mid_title are single Strings for the whole page, not per-item values.
         */
        private String img_rank;

        private String mid_title;

        /**
         * Both slide and footer use SlideBean, so a change to that class changes how both lists
         * are read.
         */
        private List<SlideBean> slide;

        private List<SlideBean> footer;

        private List<GoodsBeanX> goods;

        /**
         * A list of sessions, each with its own start and end times; the order is whatever the
         * list was given in, since nothing here sorts it.
         */
        private List<SeckillBean> seckill;

        /**
         * a1 through d2 are seven lists of the same TopicBean type and differ only by name. Code
         * picking a slot must call the right getter, and each list may be null or empty if never
         * set.
         */
        private List<TopicBean> a1;

        private List<TopicBean> a2;

        private List<TopicBean> a3;

        private List<TopicBean> b;

        private List<TopicBean> c;

        private List<TopicBean> d1;

        private List<TopicBean> d2;

        public String getImg_rank() {
            return img_rank;
        }

        public void setImg_rank(String img_rank) {
            this.img_rank = img_rank;
        }

        public String getMid_title() {
            return mid_title;
        }

        public void setMid_title(String mid_title) {
            this.mid_title = mid_title;
        }

        public List<SlideBean> getSlide() {
            return slide;
        }

        public void setSlide(List<SlideBean> slide) {
            this.slide = slide;
        }

        public List<SlideBean> getFooter() {
            return footer;
        }

        public void setFooter(List<SlideBean> footer) {
            this.footer = footer;
        }

        public List<GoodsBeanX> getGoods() {
            return goods;
        }

        public void setGoods(List<GoodsBeanX> goods) {
            this.goods = goods;
        }

        public List<SeckillBean> getSeckill() {
            return seckill;
        }

        public void setSeckill(List<SeckillBean> seckill) {
            this.seckill = seckill;
        }

        public List<TopicBean> getA1() {
            return a1;
        }

        public void setA1(List<TopicBean> a1) {
            this.a1 = a1;
        }

        public List<TopicBean> getA2() {
            return a2;
        }

        public void setA2(List<TopicBean> a2) {
            this.a2 = a2;
        }

        public List<TopicBean> getA3() {
            return a3;
        }

        public void setA3(List<TopicBean> a3) {
            this.a3 = a3;
        }

        public List<TopicBean> getB() {
            return b;
        }

        public void setB(List<TopicBean> b) {
            this.b = b;
        }

        public List<TopicBean> getC() {
            return c;
        }

        public void setC(List<TopicBean> c) {
            this.c = c;
        }

        public List<TopicBean> getD1() {
            return d1;
        }

        public void setD1(List<TopicBean> d1) {
            this.d1 = d1;
        }

        public List<TopicBean> getD2() {
            return d2;
        }

        public void setD2(List<TopicBean> d2) {
            this.d2 = d2;
        }

        public static class SlideBean {

            /**
             * An int code with no range check: the setter accepts any value, and it reads 0 when
             * never set.
             */
            private int type;

            private String title;

            private String icon;

            /**
             * ext is stored as a plain String; nothing here checks that it fits the type value.
             */
            private String ext;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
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

            public String getExt() {
                return ext;
            }

            public void setExt(String ext) {
                this.ext = ext;
            }
        }

        /**
         * Carries the fields a goods row needs. price_current stays a String, so sorting or
         * summing prices requires parsing by the caller.
         */
        public static class GoodsBeanX {

            private int id;

            private String title;

            private String icon;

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

        /**
         * A flash-sale session; times are in seconds (UTC).
         */
        public static class SeckillBean {

            private String icon;

            /**
             * Start and end are plain ints with no check that start comes before end. For example,
             * a session set with start 1000 and end 900 is stored as given, so a caller computing
             * end minus start gets -100.
             */
            private int time_start_utc;

            private int time_end_utc;

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public int getTime_start_utc() {
                return time_start_utc;
            }

            public void setTime_start_utc(int time_start_utc) {
                this.time_start_utc = time_start_utc;
            }

            public int getTime_end_utc() {
                return time_end_utc;
            }

            public void setTime_end_utc(int time_end_utc) {
                this.time_end_utc = time_end_utc;
            }
        }

        /**
         * A promotion topic; slide is the header image of its list.
         */
        public static class TopicBean {

            /**
             * id is an int and reads 0 when unset, so 0 alone cannot tell a real id from a missing
             * one.
             */
            private int id;

            private String title;

            private String icon;

            /**
             * slide here is a single String, unlike DataBean's slide field, which is a list of
             * SlideBean.
             */
            private String slide;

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

            public String getSlide() {
                return slide;
            }

            public void setSlide(String slide) {
                this.slide = slide;
            }
        }
    }
}
