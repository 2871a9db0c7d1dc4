package com.alvara.zhenhuan.bean;

/**
 * Answer of toggling a favourite; is_collection 1 means it is now a favourite.
 */
public class CollectionBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int is_collection;

        public int getIs_collection() {
            return is_collection;
        }

        public void setIs_collection(int is_collection) {
            this.is_collection = is_collection;
        }
    }
}
