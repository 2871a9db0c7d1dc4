package com.alvara.zhenhuan.bean;

import com.alvara.library.base.Entity;

/**
 * One message. type 1 is an order (ext is the order id), type 2 a notice (ext is a page URL).
 * create_time has the form yyyy-MM-dd HH:mm:ss.
 */
public class MessageBean extends Entity {

    private int type;

    private String title;

    private String create_time;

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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
