/*
 * Converts bytes to standard padded Base64 text and back. encode packs the input three bytes at a
 * time into a 24-bit group and writes four alphabet characters for each group, padding a short
 * tail with '='. decode skips whitespace, maps each symbol to a 6-bit value, and unpacks every
 * group of four into up to three bytes, stopping at the first padded group.
 */
package com.hy.util;

import java.io.CharArrayWriter;
import java.io.IOException;

public final class Base64Codec {

    public static char[] encode(byte[] data) {
        int bits = 0;
        int bitCount = 0;
        CharArrayWriter writer = new CharArrayWriter(data.length * 4 / 3);
        for (int i = 0; i < data.length; i++) {
            if (bitCount == 0) {
                // The first byte of a group is assigned rather than OR-ed into bits 23..16, which
                // clears whatever the previous group left in bits.
                bits = (data[i] & 0xFF) << 16;
            } else if (bitCount == 1) {
                bits |= (data[i] & 0xFF) << 8;
            } else {
                bits |= data[i] & 0xFF;
            }
            bitCount++;
            if (bitCount == 3) {
                // Splits the 24 bits into four 6-bit indexes; for input bytes 0x4D, 0x61, 0x6E the
                // group is 0x4D616E, giving indexes 19, 22, 5, 46, which is "TWFu".
                writer.write(ALPHABET[bits >> 18]);
                writer.write(ALPHABET[(bits >> 12) & 0x3F]);
                writer.write(ALPHABET[(bits >> 6) & 0x3F]);
                writer.write(ALPHABET[bits & 0x3F]);
                bitCount = 0;
            }
        }
        // One leftover byte gives 8 bits, enough for two characters; "==" follows so the output
        // length stays a multiple of four.
        if (bitCount == 1) {
            writer.write(ALPHABET[bits >> 18]);
            writer.write(ALPHABET[(bits >> 12) & 0x3F]);
            writer.write('=');
            writer.write('=');
        }
        // Two leftover bytes give 16 bits, enough for three characters, followed by a single '='.
        if (bitCount == 2) {
            writer.write(ALPHABET[bits >> 18]);
            writer.write(ALPHABET[(bits >> 12) & 0x3F]);
            writer.write(ALPHABET[(bits >> 6) & 0x3F]);
            writer.write('=');
        }
        return writer.toCharArray();
    }

    static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static byte[] decode(char[] chars) throws IOException {
        byte[] sixBits = new byte[4];
        // Four symbols decode to at most three bytes, so an array as long as the input is always
        // large enough; only the used prefix is copied out at the end.
        byte[] output = new byte[chars.length];
        int outputIndex = 0;
        int sixBitsIndex = 0;
        for (int i = 0; i < chars.length; i++) {
            int c = chars[i];
            if (c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                int decoded;
                if (c >= 'A' && c <= 'Z') {
                    decoded = c - 'A';
                    sixBits[sixBitsIndex] = (byte) decoded;
                    sixBitsIndex++;
                } else if (c >= 'a' && c <= 'z') {
                    decoded = (c - 'a') + 26;
                    sixBits[sixBitsIndex] = (byte) decoded;
                    sixBitsIndex++;
                } else if (c >= '0' && c <= '9') {
                    decoded = (c - '0') + 52;
                    sixBits[sixBitsIndex] = (byte) decoded;
                    sixBitsIndex++;
                } else if (c == '+') {
                    decoded = 62;
                    sixBits[sixBitsIndex] = (byte) decoded;
                    sixBitsIndex++;
                } else if (c == '/') {
                    decoded = 63;
                    sixBits[sixBitsIndex] = (byte) decoded;
                    sixBitsIndex++;
                } else if (c == '=') {
                    // 64 marks a padding character
                    decoded = 64;
                    sixBits[sixBitsIndex] = (byte) decoded;
                    sixBitsIndex++;
                } else {
                    throw new IOException("Illegal char in base64 code.");
                }
                // A padded group ends decoding: '=' in the first slot stops with no output, in the
                // second throws, in the third yields one byte and in the fourth two. Any text
                // after it is ignored, and one to three trailing symbols without padding are
                // dropped.
                if (sixBitsIndex == 4) {
                    if (sixBits[0] == 64) {
                        break;
                    }
                    if (sixBits[1] == 64) {
                        throw new IOException("Unexpected '=' in base64 code.");
                    }
                    if (sixBits[2] == 64) {
                        // For "TQ==": T=19 and Q=16, so (19<<6)|16 = 1232 and 1232>>4 = 77, the
                        // byte 'M'; the low four bits are padding and are discarded.
                        int data = ((sixBits[1] & 0x3F) | ((sixBits[0] & 0x3F) << 6)) >> 4;
                        output[outputIndex++] = (byte) data;
                        break;
                    } else if (sixBits[3] == 64) {
                        int data = ((sixBits[2] & 0x3F) | (((sixBits[0] & 0x3F) << 12) | ((sixBits[1] & 0x3F) << 6))) >> 2;
                        output[outputIndex++] = (byte) (data >> 8);
                        output[outputIndex++] = (byte) data;
                        break;
                    } else {
                        int data = (sixBits[3] & 0x3F) | (((sixBits[0] & 0x3F) << 18) | ((sixBits[1] & 0x3F) << 12) | ((sixBits[2] & 0x3F) << 6));
                        output[outputIndex++] = (byte) (data >> 16);
                        output[outputIndex++] = (byte) (data >> 8);
                        output[outputIndex++] = (byte) data;
                        sixBitsIndex = 0;
                    }
                }
            }
        }
        byte[] result = new byte[outputIndex];
        System.arraycopy(output, 0, result, 0, outputIndex);
        return result;
    }
}
