package com.netease.npsdk.statistics;

/**
 * Column lists of the statistics tables.
 */
public class StatisticDataBaseTableHelper {
    /**
     * The appevent columns in the order APPEventDBData reads them.
     */
    public static final String[] user_event_columns = {"_id", "eventtype", "deviceId", "appId", "appVersion",
            "channelId", "userId", "userRoleId", "userLevel", "networktype", "timestamp", "duration", "lasttime",
            "error", "appstartddur"};
}
