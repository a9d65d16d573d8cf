/*
 * Three states reported for a download: started, finished or failed.
 */
package com.netease.npsdk.http;

/**
 * Where a download stands.
 */
public enum DownloadTaskStatus {
    STARTED,
    FINISHED,
    FAILED
}
