/*
 * Copies from an input stream to an output stream through one buffer, either a set number of bytes
 * or up to the end. Each chunk's size is reported to a SizeUpdater, so callers can track progress.
 */
package com.netease.npsdk.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies streams, telling a SizeUpdater each step that is written.
 */
public class StreamHelper {
    public interface SizeUpdater {
        void updateSize(long step);
    }

    /**
     * Copies exactly length bytes; a stream that ends sooner throws EOFException.
     */
    public static void dumpStreamToStream(InputStream in, long length, OutputStream out, int bufferSize, SizeUpdater updater)
            throws IOException {
        byte[] buffer = new byte[bufferSize];
        long left = length;
        while (left > 0) {
            // Never asks for more than is left: with length 10000 and a 4096-byte buffer, the
            // reads are at most 4096, 4096 and 1808. The int cast cannot overflow because the
            // value never exceeds the buffer size.
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, read);
            left -= read;
            // Called after each write with that chunk's count, never with a running total; a null
            // updater throws here.
            updater.updateSize(read);
        }
    }

    /**
     * Copies until the end of the stream.
     */
    public static void dumpStreamToStream(InputStream in, OutputStream out, int bufferSize, SizeUpdater updater)
            throws IOException {
        byte[] buffer = new byte[bufferSize];
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            updater.updateSize(read);
        }
    }
}
