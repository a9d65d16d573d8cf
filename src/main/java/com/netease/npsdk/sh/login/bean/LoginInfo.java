/*
 * Static, process-wide settings; until they are assigned, isWestern is 0 and mAreaCode null.
 */
package com.netease.npsdk.sh.login.bean;

/**
 * Login screen settings: isWestern picks the logo (1-6, 7 hides it), mAreaCode the default area
 * code.
 */
public class LoginInfo {
    public static double isWestern;
    public static String mAreaCode;
}
