package com.alvara.zhenhuan.bean;

import java.util.List;

/**
 * Cart answer: every cart row of the user.
 */
public class CarsIndexBean {

    private List<CarBean> data;

    public List<CarBean> getData() {
        return data;
    }

    public void setData(List<CarBean> data) {
        this.data = data;
    }
}
