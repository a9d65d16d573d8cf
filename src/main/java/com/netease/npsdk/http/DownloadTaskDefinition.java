/*
 * Holds one download request: a URL, a destination object, a string-keyed parameter map read
 * through typed getters, a status listener and a handler object. The constructors fill these
 * fields and replace a null handler with IUtils.getMainHandler(). Every constructor except the
 * five-argument and no-argument ones also stores APPID in the map. clone() returns a copy with its
 * own parameter map.
 */
package com.netease.npsdk.http;

import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Download task definition.
 */
public class DownloadTaskDefinition {

    /**
     * Keys into the parameters map. Readers such as HttpContentFileHandler fetch them with
     * getParameter and a default.
     */
    public static final String PARAM_HTTP_METHOD = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_DATA = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_RETRY = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_RETRY_DELAY = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_RESUME = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_INCOMPLETE_DATA_SUFFIX = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_RESUME_INFO_SUFFIX = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_DATA_TIMEOUT = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_CONNECT_TIMEOUT = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_REDIRECT_LIMIT = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_HANDLE_REDIRECT = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_DECOMPRESS = IUtils.bytesToString(new byte[] {});

    public static final String PARAM_CLOSE_STREAM = IUtils.bytesToString(new byte[] {});


    public String url;

    public Object destObject;

    public Map<String, Object> parameters = new HashMap<String, Object>();

    public Object handler;

    public IDownloadTaskStatusListener listener;

    public DownloadTaskDefinition() {

    }

    public DownloadTaskDefinition(String url, Object dest, IDownloadTaskStatusListener listener, Object h) {
        this.url = url;
        this.destObject = dest;
        this.listener = listener;
        Object ANY = new Object();
        if (h == ANY) {
            this.handler = null;
        } else {
            // A null handler falls back to IUtils.getMainHandler(). Any other object is kept as
            // given.
            this.handler = h == null ? IUtils.getMainHandler() : h;
        }
        // The three-argument constructor delegates here, so its tasks carry APPID too.
        parameters.put("APPID", IUtils.getAppId());
        LogHelper.log("DownloadTaskDefinition : " + "#url=" + url + " #APPID=" + IUtils.getAppId());
    }

    public DownloadTaskDefinition(String url, Object dest, Map<String, Object> params, IDownloadTaskStatusListener callback, Object h) {
        this.url = url;
        this.destObject = dest;
        if (params != null) {
            // The caller's entries are copied into this task's own map, so later changes to params
            // don't reach it. No APPID is added on this path.
            this.parameters.putAll(params);
        }
        this.listener = callback;
        Object ANY = new Object();
        if (h == ANY) {
            this.handler = null;
        } else {
            this.handler = h == null ? IUtils.getMainHandler() : h;
        }
    }

    @Override
    public DownloadTaskDefinition clone() {
        DownloadTaskDefinition td = new DownloadTaskDefinition();
        td.url = this.url;
        td.destObject = this.destObject;
        td.parameters.putAll(this.parameters);
        td.handler = this.handler;
        td.listener = this.listener;
        return td;
    }

    public DownloadTaskDefinition(String url, Object dest, IDownloadTaskStatusListener listener) {
        this(url, dest, listener, null);
    }

    public DownloadTaskDefinition(String url, Object dest, Map<String, Object> params, IDownloadTaskStatusListener listener) {
        this(url, dest, params, listener, null);
        // Runs after the delegated constructor, so it overwrites any APPID that came in through
        // params.
        this.parameters.put("APPID", IUtils.getAppId());
    }

    public <T> void setParameter(String key, T value) {
        parameters.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(String key) {
        // The cast is unchecked: a stored value of the wrong type fails with ClassCastException
        // where the caller uses the result, not here.
        return (T) parameters.get(key);
    }

    public <T> T getParameter(String key, T defaultValue) {
        T ret = (T) parameters.get(key);
        // A missing key and a key stored as null both yield defaultValue. For example,
        // prepareContent gets true for decompress when no entry exists.
        return ret == null ? defaultValue : ret;
    }
}
