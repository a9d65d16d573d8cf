/*
 * Reads or writes a whole file as one byte array through java.nio.file.Files; a write creates the
 * file or replaces its contents.
 */
package com.netease.npsdk.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Whole-file reads and writes.
 */
public class ByteArrayHelper {
    public static void saveByteArrayToFile(byte[] data, File file) throws IOException {
        Files.write(file.toPath(), data);
    }

    public static byte[] loadFileAsByteArray(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
