/*
 * Single instance, created eagerly, that holds the login listener. getLoginListener gives null
 * until setLoginListener is called, and each later call replaces the earlier listener.
 */
package com.netease.npsdk.usercenter;

/**
 * Holds what the caller of this library hands in.
 */
public class NPUserCenter {
    private static final NPUserCenter sInstance = new NPUserCenter();
    private NPLoginListener loginListener;

    public static NPUserCenter instance() {
        return sInstance;
    }

    public NPLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(NPLoginListener listener) {
        loginListener = listener;
    }
}
