/*
 * Holds a list response whose DataBean rows each pair an int id with a title String; the outer
 * data list is stored and returned as the same reference.
 */
package com.alvara.zhenhuan.bean;

import java.util.List;

/**
 * After-sale reasons answer.
 */
public class OrderServiceResultBean {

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
