/*
 * Plain holder for a user id, role id and level.
 */
package com.netease.npsdk.statistics.stub;

/**
 * The user an event is recorded for.
 */
public class SUserInfo {
    public long userid;
    public String userRoleId;
    public int userLevel;
}
