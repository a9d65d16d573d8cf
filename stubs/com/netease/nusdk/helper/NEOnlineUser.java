/*
 * Stand-in for the NetEase online SDK (sign-in and payment services, not rebuilt here): only what
 * NeteaseSdkWrapper and NeteaseStoreLib call.
 */
package com.netease.nusdk.helper;

public class NEOnlineUser {
    private final String token;
    private final String channelId;
    private final String channelUserId;
    private final String userName;

    NEOnlineUser(String token, String channelId, String channelUserId, String userName) {
        this.token = token;
        this.channelId = channelId;
        this.channelUserId = channelUserId;
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getUserName() {
        return userName;
    }
}
