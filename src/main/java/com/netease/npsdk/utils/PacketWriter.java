/*
 * Builds a byte packet in memory in the layout PacketReader decodes; toByteArray returns
 * everything written so far.
 */
package com.netease.npsdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes little-endian integers and UTF-8 strings prefixed with their ULEB128 byte length.
 */
public class PacketWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeI8(int value) {
        // Only the low 8 bits of value are stored.
        out.write(value);
    }

    public void writeI64(long value) {
        for (int i = 0; i < 8; i++) {
            out.write((int) (value >>> (8 * i)));
        }
    }

    public void writeUTF8WithULEB128Length(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        // Low seven bits go first, with the top bit set on every byte but the last: 300 becomes AC
        // 02, and an empty string still writes a single 00 byte.
        do {
            int b = length & 0x7f;
            length >>>= 7;
            out.write(length != 0 ? b | 0x80 : b);
        } while (length != 0);
        out.write(bytes, 0, bytes.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
