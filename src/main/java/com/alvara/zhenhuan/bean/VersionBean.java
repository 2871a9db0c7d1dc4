/*
 * Plain holder for a version-check answer: a data list whose entries each carry a build, a version
 * name, release text and an apk url, with unchecked getters and setters.
 */
package com.alvara.zhenhuan.bean;

import java.util.List;

/**
 * Version answer. build is a number as a String; url is the apk to download.
 */
public class VersionBean {

    /**
     * This is null until it is set, and nothing here creates an empty list, so readers must handle
     * both null and empty.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * This is kept as text, so comparing builds needs parsing first. Compared as strings, "10"
         * sorts below "9".
         */
        private String build;

        private String version;

        private String content;

        private String url;

        public String getBuild() {
            return build;
        }

        public void setBuild(String build) {
            this.build = build;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
