/*
 * Gson target for the category tree. data lists the top-level categories, each with an id, a title
 * and a child list of subcategories. Only ChildBean is Serializable, because a subcategory list is
 * the part put into a Bundle.
 */
package com.alvara.zhenhuan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Category index answer: top-level categories with their subcategories.
 */
public class CategoryIndexBean {

    /**
     * Null when the answer has no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private int id;

        private String title;

        /**
         * Matches the JSON key "child"; it stays null when a category has none.
         */
        private List<ChildBean> child;

        /**
         * Lets code build a category by hand. Gson does not need this constructor and can fill the
         * fields directly.
         */
        public DataBean(int id, String title, List<ChildBean> child) {
            this.id = id;
            this.title = title;
            this.child = child;
        }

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

        public List<ChildBean> getChild() {
            return child;
        }

        public void setChild(List<ChildBean> child) {
            this.child = child;
        }

        /**
         * Subcategory; a list of them goes to CategoryChildFragment in a Bundle.
         */
        public static class ChildBean implements Serializable {

            /**
             * Subcategory id, next to the title shown for it.
             */
            private int id;

            private String title;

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
        }
    }
}
