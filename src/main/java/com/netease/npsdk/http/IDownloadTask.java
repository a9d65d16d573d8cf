package com.netease.npsdk.http;

/**
 * A download whose status a listener hears of.
 */
public interface IDownloadTask {
}
