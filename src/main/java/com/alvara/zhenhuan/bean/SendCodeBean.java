package com.alvara.zhenhuan.bean;

/**
 * Answer of sending a verification code. Callers only check that it succeeded.
 */
public class SendCodeBean {
}
