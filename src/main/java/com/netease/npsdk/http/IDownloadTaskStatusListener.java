/*
 * Callback told of a download task's new status, with an extra object.
 */
package com.netease.npsdk.http;

public interface IDownloadTaskStatusListener {
    void onDownloadTaskStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object loc);
}
