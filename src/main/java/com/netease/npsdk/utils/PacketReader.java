/*
 * Cursor over a fixed byte array that decodes single bytes, little-endian 64-bit integers and
 * strings prefixed with their length, in the order they were written. Every failed read leaves the
 * position at the end, so all later reads fail too, and callers can check isBad once after a
 * sequence of reads.
 */
package com.netease.npsdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * Reads what PacketWriter writes. A read past the end gives 0 or null and marks the reader bad.
 */
public class PacketReader {
    private final byte[] data;
    private int position;
    private boolean bad;

    public PacketReader(byte[] data) {
        this.data = data;
    }

    public boolean isBad() {
        return bad;
    }

    public int readI8() {
        if (position >= data.length) {
            bad = true;
            return 0;
        }
        return data[position++] & 0xff;
    }

    public long readI64() {
        if (data.length - position < 8) {
            bad = true;
            position = data.length;
            return 0;
        }
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Byte i fills bits 8i to 8i+7, so the bytes 01 00 00 00 00 00 00 00 read as 1.
            value |= (long) (data[position++] & 0xff) << (8 * i);
        }
        return value;
    }

    public String readUTF8AsStringWithULEB128Length() {
        long length = 0;
        int shift = 0;
        int b;
        do {
            b = readI8();
            length |= (long) (b & 0x7f) << shift;
            shift += 7;
        } while (!bad && (b & 0x80) != 0 && shift < 35);
        // The length is checked against the bytes left before the int cast, so an oversized prefix
        // marks the reader bad instead of reading past the end.
        if (bad || length > data.length - position) {
            bad = true;
            position = data.length;
            return null;
        }
        String value = new String(data, position, (int) length, StandardCharsets.UTF_8);
        position += (int) length;
        return value;
    }
}
