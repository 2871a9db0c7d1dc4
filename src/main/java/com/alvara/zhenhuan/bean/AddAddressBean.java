package com.alvara.zhenhuan.bean;

/**
 * Answer of adding or changing an address. Callers only check that it succeeded.
 */
public class AddAddressBean {
}
