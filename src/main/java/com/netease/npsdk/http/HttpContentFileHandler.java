/*
 * Writes an HTTP response body to a file and can resume an interrupted download, keeping partial
 * data and a small resume record beside the target. prepareContent must run before handleContent:
 * it derives both side-file paths from the task parameters and, when the saved record still
 * matches this URL and has an ETag or Last-Modified, sends If-Range and Range headers.
 * handleContent then checks the status code, keeps, appends to or discards the partial data, picks
 * a decompressing stream if needed, copies the body while counting bytes, and usually renames the
 * finished partial file onto the target. getTotalSize and getCurrentSize report that progress.
 */
package com.netease.npsdk.http;

import com.netease.npsdk.utils.ByteArrayHelper;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.PacketReader;
import com.netease.npsdk.utils.PacketWriter;
import com.netease.npsdk.utils.StreamHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * HTTP content handler using a file as the target.
 */
public class HttpContentFileHandler extends AbstractHttpContentHandler {

    /**
     * Magic string.
     */
    private static final String MAGIC = IUtils.bytesToString(new byte[] {});

    /**
     * Incomplete file info class.
     */
    class IncompleteFileInfo {
        /**
         * Original URL.
         */
        public String originalURL;

        /**
         * File size.
         */
        public long fileSize;

        /**
         * Content type is valid or not.
         */
        public boolean contentTypeValid;

        /**
         * Content-Type header value.
         */
        public String contentType;

        /**
         * lastModified is valid or not.
         */
        public boolean lastModifiedValid;

        /**
         * lastModified header value.
         */
        public String lastModified;


        /**
         * ETag is valid or not.
         */
        public boolean ETagValid;

        /**
         * ETag header value.
         */
        public String ETag;

        /**
         * Save the data to the file.
         */
        public void save() {
            // The layout is MAGIC, URL, size, then three flag-and-string pairs. An invalid string
            // is written as "" so load can read every pair in the same order.
            File infoFile = targetIncompleteInfoFile;
            try {
                PacketWriter pw = new PacketWriter();
                pw.writeUTF8WithULEB128Length(MAGIC);
                pw.writeUTF8WithULEB128Length(originalURL);
                pw.writeI64(fileSize);
                pw.writeI8(contentTypeValid ? 1 : 0);
                pw.writeUTF8WithULEB128Length(contentTypeValid ? contentType : "");
                pw.writeI8(lastModifiedValid ? 1 : 0);
                pw.writeUTF8WithULEB128Length(lastModifiedValid ? lastModified : "");
                pw.writeI8(ETagValid ? 1 : 0);
                pw.writeUTF8WithULEB128Length(ETagValid ? ETag : "");
                ByteArrayHelper.saveByteArrayToFile(pw.toByteArray(), infoFile);
            } catch (Exception e) {
                // A failed write removes the record, so a partial one is never loaded later.
                infoFile.delete();
            }
        }

        /**
         * Load and validate the incomplete-file-info and return read is success or not.
         * @return Is success.
         */
        public boolean load() {
            try {
                // Fields are read in the order save writes them. A missing or short file leads to
                // an exception or pr.isBad(), and either gives false.
                byte[] data = ByteArrayHelper.loadFileAsByteArray(targetIncompleteInfoFile);
                PacketReader pr = new PacketReader(data);
                String magic = pr.readUTF8AsStringWithULEB128Length();
                originalURL = pr.readUTF8AsStringWithULEB128Length();
                fileSize = pr.readI64();
                contentTypeValid = pr.readI8() == 1;
                contentType = pr.readUTF8AsStringWithULEB128Length();
                lastModifiedValid = pr.readI8() == 1;
                lastModified = pr.readUTF8AsStringWithULEB128Length();
                ETagValid = pr.readI8() == 1;
                ETag = pr.readUTF8AsStringWithULEB128Length();
                // The fields are filled even when this returns false, so callers must check the
                // result first, as prepareContent does.
                return pr.isBad() == false && magic != null && magic.equals(MAGIC);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * The final destination. Data is normally written to targetIncompleteFile and renamed here
     * only after the whole body is copied.
     */
    private File targetFile;

    private File targetIncompleteFile;

    private boolean decompress;

    private String incompleteDataSuffix;

    private boolean mayResume;

    private String infoSuffix;

    /**
     * Holds the saved IncompleteFileInfo record. It is deleted once the download completes or the
     * partial data is rejected.
     */
    private File targetIncompleteInfoFile;

    private String url;

    private IncompleteFileInfo incompleteFileInfo;

    /**
     * Set only when Range headers were sent, so a 206 response knows it may extend the incomplete
     * file.
     */
    private boolean needResume;

    /**
     * -1 means unknown: before a response arrives, or when the body is decoded or has no
     * Content-Length.
     */
    private long totalFileSize = -1;

    /**
     * When resuming, this starts at the bytes already on disk, so progress includes them.
     */
    private long currentFileSize;

    public HttpContentFileHandler(File filePath) {
        this.targetFile = filePath;
    }

    @Override
    public void prepareContent(HttpURLConnection connection, DownloadTaskDefinition td, URL url) throws Exception {
        this.url = url.toString();
        decompress = td.getParameter(DownloadTaskDefinition.PARAM_DECOMPRESS, true);
        incompleteDataSuffix = td.getParameter(DownloadTaskDefinition.PARAM_INCOMPLETE_DATA_SUFFIX, "");
        targetIncompleteFile = new File(targetFile.getAbsolutePath() + incompleteDataSuffix);
        mayResume = td.getParameter(DownloadTaskDefinition.PARAM_RESUME, false);
        infoSuffix = td.getParameter(DownloadTaskDefinition.PARAM_RESUME_INFO_SUFFIX, "");
        targetIncompleteInfoFile = new File(targetFile.getAbsoluteFile() + infoSuffix);
        if (targetIncompleteFile.exists()) {
            if (targetIncompleteFile.isFile() == false) {
                throw new IOException("");
            }
            currentFileSize = targetIncompleteFile.length();
            // Existing partial data survives only if it is empty or resume is allowed, and the
            // saved record matches this URL and has a validator. In every other case it is deleted
            // below.
            if (currentFileSize == 0 || mayResume) {
                incompleteFileInfo = new IncompleteFileInfo();
                if (incompleteFileInfo.load() && incompleteFileInfo.originalURL.equals(url.toString()) && (incompleteFileInfo.ETagValid || incompleteFileInfo.lastModifiedValid)) {
                    needResume = true;
                    // The ETag is preferred over Last-Modified. The range opens at the partial
                    // length, so a 1000-byte incomplete file asks for everything from offset 1000
                    // onward.
                    connection.setRequestProperty(IF_RANGE, incompleteFileInfo.ETagValid ? incompleteFileInfo.ETag : incompleteFileInfo.lastModified);
                    connection.setRequestProperty(RANGE, BYTES_ASSIGN + currentFileSize + "-");
                } else {
                    incompleteFileInfo = null;
                }
            }
            if (needResume == false) {
                targetIncompleteFile.delete();
            }
        }
    }

    public boolean isIdentifyContent(String contentEncoding) {
        // The raw header is compared exactly, without trimming or case folding. Null or any
        // encoding other than the three constants counts as uncompressed.
        return contentEncoding == null || (contentEncoding.equals(GZIP) == false && contentEncoding.equals(DEFLATE) == false && contentEncoding.equals(COMPRESS) == false);
    }

    /**
     * Returns the number after the slash, or -1 if the header is null, lacks the BYTES_SPACE
     * prefix, has no slash or nothing after it, or the total isn't numeric. For example, a range
     * 1000-1999/5000 gives 5000, and a total of * gives -1.
     */
    public static long parseLengthInContentRange(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        contentRange = contentRange.trim().toLowerCase(Locale.ENGLISH);
        if (contentRange.startsWith(BYTES_SPACE) == false) {
            return -1;
        }
        int t = contentRange.indexOf("/");
        if (t < 0 || t == contentRange.length() - 1) {
            return -1;
        }
        contentRange = contentRange.substring(t + 1).trim();
        if (contentRange.length() == 0) {
            return -1;
        }
        try {
            return Long.parseLong(contentRange);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void handleContent(HttpURLConnection connection) throws Exception {
        InputStream ins = null;
        InputStream rawIns = null;
        FileOutputStream fos = null;
        try {
            // Cleared only when a 206 appends straight to targetFile. The final delete-and-rename
            // must then be skipped.
            boolean targetFileSet = true;
            int responseCode = connection.getResponseCode();
            String contentEncoding = connection.getContentEncoding();
            long contentLength = connection.getContentLength();
            String etag = connection.getHeaderField(ETAG);
            String contentType = connection.getHeaderField(CONTENT_TYPE);
            String lastModified = connection.getHeaderField(LAST_MODIFIED);

            // Prepare the target data stream.
            if (responseCode == 206) {
                if (needResume) {
                    // Validate the data.
                    boolean matched = true;
                    String contentRange = connection.getHeaderField(CONTENT_RANGE);
                    long totalLength = parseLengthInContentRange(contentRange);
                    // The partial body is accepted only if it is uncompressed, fits in the missing
                    // part and the server total equals the saved size. For example, a saved size
                    // of 5000 with 1000 bytes on disk needs a total of 5000 and a Content-Length
                    // of at most 4000.
                    if (isIdentifyContent(contentEncoding) && contentLength >= 0 && contentLength <= incompleteFileInfo.fileSize - targetIncompleteFile.length() && totalLength == incompleteFileInfo.fileSize) {
                        // A header the server omits is not a mismatch. Only a differing ETag or
                        // Content-Type rejects the data.
                        if (etag != null && incompleteFileInfo.ETagValid && !etag.equals(incompleteFileInfo.ETag)) {
                            matched = false;
                        } else if (contentType != null && incompleteFileInfo.contentTypeValid && !contentType.equals(incompleteFileInfo.contentType)) {
                            matched = false;
                        }
                    } else {
                        matched = false;
                    }
                    if (matched) {
                        // Resume is available.
                        totalFileSize = totalLength;
                        // Append mode keeps the bytes already on disk, and currentFileSize
                        // restarts from their count.
                        fos = new FileOutputStream(targetIncompleteFile, true);
                        currentFileSize = targetIncompleteFile.length();
                    } else {
                        // The original data is corrupted or outdated, remove them and abort.
                        targetIncompleteInfoFile.delete();
                        targetIncompleteFile.delete();
                        // Both side files are removed before failing, so the next attempt starts a
                        // fresh download.
                        throw new IOException("");
                    }
                } else {
                    // No resume info: append directly to the existing target file.
                    if (!targetFile.exists() || !targetFile.isFile()) {
                        throw new IOException("");
                    }
                    // Without resume info, a 206 can only extend an existing target file in place.
                    targetFileSet = false;
                    fos = new FileOutputStream(targetFile, true);
                    currentFileSize = targetFile.length();
                }
            } else if (responseCode == 200) {
                if (needResume) {
                    // Resume is not available, remove the original data and create a new one.
                    needResume = false;
                    incompleteFileInfo = null;
                    // The server sent the whole body instead of the range, so the old partial data
                    // and its record are dropped.
                    targetIncompleteFile.delete();
                    targetIncompleteInfoFile.delete();
                }
                if (mayResume) {
                    // Resume may be available, save new resume info.
                    if (isIdentifyContent(contentEncoding) || decompress == false) {
                        if (contentLength > 0) {
                            if (lastModified != null && lastModified.length() > 0 || etag != null && etag.length() > 0) {
                                // Save the original URL, fileSize and etag or lastModified to the resume file.
                                incompleteFileInfo = new IncompleteFileInfo();
                                incompleteFileInfo.originalURL = url;
                                incompleteFileInfo.contentTypeValid = contentType != null && contentType.length() > 0;
                                incompleteFileInfo.contentType = contentType;
                                incompleteFileInfo.lastModifiedValid = lastModified != null && lastModified.length() > 0;
                                incompleteFileInfo.lastModified = lastModified;
                                incompleteFileInfo.ETagValid = etag != null && etag.length() > 0;
                                incompleteFileInfo.ETag = etag;
                                incompleteFileInfo.fileSize = contentLength;
                                incompleteFileInfo.save();
                            }
                        }
                    }
                }
                // Opened without append, so the incomplete file restarts from zero for a full
                // body.
                fos = new FileOutputStream(targetIncompleteFile);
                currentFileSize = 0;
                // This is -1 when the server sends no Content-Length.
                totalFileSize = contentLength;
            }

            // Prepare decompression stream.
            rawIns = connection.getInputStream();
            // A stream the connection already decodes is used as is, because wrapping it again
            // would decode twice.
            if (rawIns instanceof GZIPInputStream || rawIns.getClass().getName().equals(java_util_zip_DeflaterInputStream)) {
                // Already decompressed by the connection.
                ins = rawIns;
            } else if (contentEncoding != null && decompress) {
                contentEncoding = contentEncoding.trim().toLowerCase(Locale.ENGLISH);
                if (contentEncoding.equals(GZIP)) {
                    ins = new GZIPInputStream(rawIns);
                } else if (contentEncoding.equals(DEFLATE)) {
                    try {
                        // The class is loaded by name and built through its InputStream
                        // constructor. Any failure aborts with IOException.
                        Class<? extends InputStream> clazz = (Class<? extends InputStream>) (Class.forName(java_util_zip_DeflaterInputStream));
                        Constructor<? extends InputStream> ctor = clazz.getConstructor(InputStream.class);
                        ins = ctor.newInstance(rawIns);
                    } catch (Exception e) {
                        throw new IOException("");
                    }
                } else if (contentEncoding.equals(COMPRESS)) {
                    // Not supported, abort.
                    throw new IOException("");
                }
            }

            // Dump the data to the target file.
            if (contentLength >= 0 && ins == null) {
                // Used only for undecoded bodies of known length: contentLength is passed as the
                // byte count, and each reported step adds to currentFileSize. For example,
                // resuming at 1000 of 5000, a 4096-byte step makes getCurrentSize return 5096.
                StreamHelper.dumpStreamToStream(rawIns, contentLength, fos, 4096, new StreamHelper.SizeUpdater() {
                    @Override
                    public void updateSize(long step) {
                        currentFileSize += step;
                    }
                });
            } else {
                // The decoded size can't be known in advance, so the total becomes -1 and the copy
                // runs to the end of the stream.
                totalFileSize = -1;
                if (ins == null) {
                    ins = rawIns;
                }
                StreamHelper.dumpStreamToStream(ins, fos, 4096, new StreamHelper.SizeUpdater() {
                    @Override
                    public void updateSize(long step) {
                        currentFileSize += step;
                    }
                });
            }

            // Make sure the file is closed at last.
            fos.close();
            // Closed before the rename so write errors still raise an exception. It is then nulled
            // so finally won't close it again.
            fos = null;

            // Complete the target file, incomplete-info file becomes useless.
            if (targetFileSet) {
                // The old target is removed first so the rename can put the finished file in its
                // place.
                targetFile.delete();
                targetIncompleteFile.renameTo(targetFile);
            }
            // This runs in both branches, so no resume record is left after success.
            targetIncompleteInfoFile.delete();
        } finally {
            // Each stream is closed on its own with errors ignored, so one failing close neither
            // skips the others nor hides the exception in flight.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                }
            }
            // Closed too when the data was read from it directly, or the abort came first.
            if (rawIns != null) {
                try {
                    rawIns.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public long getTotalSize() {
        // Returns -1 while unknown; otherwise the full resource size, including resumed bytes.
        return totalFileSize;
    }

    @Override
    public long getCurrentSize() {
        // Advanced by the copy callbacks while handleContent runs.
        return currentFileSize;
    }

}
