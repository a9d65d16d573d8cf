/*
 * Delivers a download status change to one listener, either directly on the calling thread or,
 * when the handler object is an android.os.Handler, by posting it to that handler's queue.
 */
package com.netease.npsdk.http;

import android.os.Handler;

import com.netease.npsdk.utils.LogHelper;

/**
 * Invokes the <code>IDownloadTaskStatusListener.onDownloadTaskStatusChanged(...)</code> method,
 * posting it to the handler when one is given.
 */
public class DownloadTaskStatusListenerInvoker {
    private IDownloadTaskStatusListener listener;
    private Object handler;

    public DownloadTaskStatusListenerInvoker(IDownloadTaskStatusListener listener, Object h) {
        this.listener = listener;
        this.handler = h;
    }

    /**
     * Does nothing without a listener. A null or non-Handler handler means a synchronous call
     * whose exceptions reach the caller.
     */
    public void invoke(final IDownloadTask task, final DownloadTaskStatus status, final Object loc) {
        if (listener == null) {
            return;
        }
        if (handler == null || !(handler instanceof Handler)) {
            listener.onDownloadTaskStatusChanged(task, status, loc);
        } else {
            Handler h = (Handler) handler;
            h.post(new Runnable() {
                @Override
                public void run() {
                    // A posted call runs later on the handler's thread, so any Throwable is caught
                    // and logged here rather than escaping into the looper.
                    try {
                        listener.onDownloadTaskStatusChanged(task, status, loc);
                    } catch (Throwable t) {
                        LogHelper.log("DownloadTaskStatusListenerInvoker Throwable:" + t.getMessage());
                        t.printStackTrace();
                    }
                }
            });
        }
    }
}
