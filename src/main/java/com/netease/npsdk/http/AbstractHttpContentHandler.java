/*
 * Base class for handlers that set up an HTTP download request and then read its response,
 * reporting total and current sizes; it shares header names and tokens for ranged and compressed
 * transfers.
 */
package com.netease.npsdk.http;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Receives a download's content: prepareContent before the request goes out, handleContent once
 * the response is there.
 */
public abstract class AbstractHttpContentHandler {
    /**
     * Range asks for "bytes=start-end", If-Range keeps that range only while the ETag or
     * Last-Modified value still matches, and Content-Range answers with "bytes start-end/total".
     */
    protected static final String IF_RANGE = "If-Range";
    protected static final String RANGE = "Range";
    protected static final String BYTES_ASSIGN = "bytes=";
    protected static final String BYTES_SPACE = "bytes ";
    protected static final String CONTENT_RANGE = "Content-Range";
    protected static final String CONTENT_TYPE = "Content-Type";
    protected static final String LAST_MODIFIED = "Last-Modified";
    protected static final String ETAG = "ETag";
    /**
     * Content-Encoding tokens a response may carry.
     */
    protected static final String GZIP = "gzip";
    protected static final String DEFLATE = "deflate";
    protected static final String COMPRESS = "compress";
    protected static final String java_util_zip_DeflaterInputStream = "java.util.zip.DeflaterInputStream";

    public abstract void prepareContent(HttpURLConnection connection, DownloadTaskDefinition td, URL url) throws Exception;

    public abstract void handleContent(HttpURLConnection connection) throws Exception;

    public abstract long getTotalSize();

    public abstract long getCurrentSize();
}
