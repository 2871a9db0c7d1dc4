package com.alvara.zhenhuan.bean;

/**
 * Alipay order answer; data.data is the signed order string for PayTask.payV2.
 */
public class AliPayBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
