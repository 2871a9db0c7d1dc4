/*
 * Gson target for the address list answer: a data array of rows, each with id, contact name and
 * phone, address text, area type and default flag. Field names match the JSON keys, so renaming
 * one breaks the mapping. DataBean is Serializable so that a whole row can travel to the edit
 * screen.
 */
package com.alvara.zhenhuan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Address list answer.
 */
public class AddressListBean {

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

    /**
     * One address; type "1" is in the delivery area, "2" outside it. It is passed to the edit screen
     * in an Intent.
     */
    public static class DataBean implements Serializable {

        private int id;

        private String name;

        private String phone;

        private String address;

        private String type;

        /**
         * An int rather than a boolean, matching the numeric flag in the JSON.
         */
        private int is_default;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getIs_default() {
            return is_default;
        }

        public void setIs_default(int is_default) {
            this.is_default = is_default;
        }
    }
}
