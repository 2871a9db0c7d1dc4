/*
 * Holds a list response whose DataBean rows each pair a name with a total, both Strings stored as
 * given.
 */
package com.alvara.zhenhuan.bean;

import java.util.List;

/**
 * Weekly ranking answer: name and total spent per row.
 */
public class RankingBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String name;

        /**
         * total is a String, so ordering rows by it as text puts "9" after "10"; parse it first
         * for numeric order.
         */
        private String total;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
