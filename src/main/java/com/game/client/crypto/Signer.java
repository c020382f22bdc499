/*
 * Computes an MD5 digest in plain Java and returns it as 32 hex characters. sign pads the bytes,
 * runs the 64-step compression over each 64-byte block, then writes out the four state words low
 * byte first. SHIFTS and TABLE are filled once by the static block and only read after that, so
 * sign keeps no state between calls.
 */
package com.game.client.crypto;

import java.io.UnsupportedEncodingException;

/**
 * Signs URL parameters: the verify string is the lower-case hex MD5 of the signed text's UTF-8
 * bytes (CLDC has no MessageDigest, so MD5 is computed here).
 */
public final class Signer {

    private static final int[] SHIFTS = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

    private static final int[] TABLE = new int[64];

    static {
        // T[i] = floor(|sin(i + 1)| * 2^32)
        for (int i = 0; i < 64; i++) {
            // Casting through long keeps the low 32 bits of values of 2^31 and above; a direct int
            // cast would clamp them to Integer.MAX_VALUE.
            TABLE[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    private Signer() {
    }

    public static String sign(String text) {
        byte[] data;
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Uses the platform's default encoding, so the digest of non-ASCII text then depends
            // on the device.
            data = text.getBytes();
        }
        // Makes room for the data, the 0x80 byte and an 8-byte length: 55 bytes fit one block, but
        // 56 need two because 56+1+8 exceeds 64. An empty text still gives one block.
        int blocks = ((data.length + 8) >> 6) + 1;
        byte[] padded = new byte[blocks << 6];
        System.arraycopy(data, 0, padded, 0, data.length);
        padded[data.length] = (byte) 0x80;
        long bits = (long) data.length << 3;
        for (int i = 0; i < 8; i++) {
            // The bit length is stored little-endian in the last 8 bytes.
            padded[padded.length - 8 + i] = (byte) (bits >>> (i << 3));
        }
        int[] state = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
        int[] words = new int[16];
        for (int block = 0; block < blocks; block++) {
            for (int i = 0; i < 16; i++) {
                int at = (block << 6) + (i << 2);
                // Each word is assembled from four bytes, little-endian.
                words[i] = (padded[at] & 0xff) | (padded[at + 1] & 0xff) << 8
                        | (padded[at + 2] & 0xff) << 16 | (padded[at + 3] & 0xff) << 24;
            }
            int a = state[0], b = state[1], c = state[2], d = state[3];
            for (int i = 0; i < 64; i++) {
                int round = i >> 4;
                int f;
                int g;
                if (round == 0) {
                    f = (b & c) | (~b & d);
                    g = i;
                } else if (round == 1) {
                    f = (d & b) | (~d & c);
                    g = (5 * i + 1) & 15;
                } else if (round == 2) {
                    f = b ^ c ^ d;
                    g = (3 * i + 5) & 15;
                } else {
                    f = c ^ (b | ~d);
                    g = (7 * i) & 15;
                }
                int sum = a + f + TABLE[i] + words[g];
                int shift = SHIFTS[(round << 2) + (i & 3)];
                a = d;
                d = c;
                c = b;
                // Rotates the sum left by shift and adds b, while a, d and c each move along one
                // place.
                b = b + ((sum << shift) | (sum >>> (32 - shift)));
            }
            state[0] += a;
            state[1] += b;
            state[2] += c;
            state[3] += d;
        }
        StringBuffer hex = new StringBuffer(32);
        for (int i = 0; i < 16; i++) {
            // Each state word gives its bytes low byte first, and forDigit yields lower-case hex
            // digits.
            int value = (state[i >> 2] >>> ((i & 3) << 3)) & 0xff;
            hex.append(Character.forDigit(value >> 4, 16)).append(Character.forDigit(value & 15, 16));
        }
        return hex.toString();
    }
}
