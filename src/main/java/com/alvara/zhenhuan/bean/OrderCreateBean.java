/*
 * Holds the response to creating an order: a message String beside a DataBean carrying the new
 * order's id, status code and total price.
 */
package com.alvara.zhenhuan.bean;

/**
 * Answer of creating an order; status 1001 means it waits for payment.
 */
public class OrderCreateBean {

    private String message;

    private DataBean data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int id;

        /**
         * status is a raw int code compared by the caller; it reads 0 when never set.
         */
        private int status;

        /**
         * The total is a String, so it must be parsed before any arithmetic.
         */
        private String price_total;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPrice_total() {
            return price_total;
        }

        public void setPrice_total(String price_total) {
            this.price_total = price_total;
        }
    }
}
