/*
 * Holds the permission name string used for JPush messages.
 */
package com.alvara.zhenhuan;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.alvara.zhenhuan.permission.JPUSH_MESSAGE";
    }

}
