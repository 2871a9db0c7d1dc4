/*
 * Response wrapper that carries a single cart row under data.
 */
package com.alvara.zhenhuan.bean;

public class AddCarBean {

    private CarBean data;

    public CarBean getData() {
        return data;
    }

    public void setData(CarBean data) {
        this.data = data;
    }
}
