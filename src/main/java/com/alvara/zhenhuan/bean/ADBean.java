package com.alvara.zhenhuan.bean;

/**
 * Advertisement entry. The home screen names this type but reads nothing from it.
 */
public class ADBean {
}
