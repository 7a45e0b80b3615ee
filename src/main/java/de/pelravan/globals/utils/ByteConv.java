/*
 * Converts numbers and strings to and from little-endian byte sequences (lowest byte first),
 * either at an offset in the caller's array or in a new array. Readers mask each byte with 0xFF so
 * sign extension never leaks into higher bits, and writers keep only the low bits of the value.
 * The string helpers build fixed-length, zero-terminated ISO-8859-1 or UTF-8 fields, and isUTF8
 * guesses whether a buffer holds UTF-8 multibyte text. Offsets are not checked, so an array too
 * short for a read or write raises ArrayIndexOutOfBoundsException.
 */
package de.pelravan.globals.utils;

import java.nio.charset.Charset;

public class ByteConv {

    public static final Charset iso88591 = Charset.forName("ISO-8859-1");
    public static final Charset utf8 = Charset.forName("UTF-8");

    public static final int BYTE_SIZE = 1;
    public static final int SHORT_SIZE = 2;
    public static final int LONG_SIZE = 4;
    public static final int LONG64_SIZE = 8;
    public static final int FLOAT_SIZE = 4;
    public static final int DOUBLE_SIZE = 8;

    public ByteConv() {
    }

    /**
     * Builds the IEEE bit pattern from four little-endian bytes, for example 00 00 80 3F gives
     * 0x3F800000, which is 1.0f.
     */
    public static float byte2float(byte[] array, int offset) {
        return Float.intBitsToFloat(((array[offset] & 0xFF) | ((array[offset + 1] & 0xFF) << 8) | ((array[offset + 2] & 0xFF) << 16) | ((array[offset + 3] & 0xFF) << 24)));
    }

    /**
     * Mirror of byte2float: ba[0] gets the lowest byte, so a round trip gives back the same float
     * bits.
     */
    public static byte[] float2byte(float value) {
        byte[] ba = new byte[4];
        int bits = Float.floatToIntBits(value);
        ba[0] = (byte) (bits & 0xFF);
        ba[1] = (byte) ((bits & 0xFF00) >> 8);
        ba[2] = (byte) ((bits & 0xFF0000) >> 16);
        ba[3] = (byte) ((bits & 0xFF000000) >> 24);
        return ba;
    }

    public static byte[] float2byte(byte[] ba, int offset, float value) {
        int bits = Float.floatToIntBits(value);
        ba[offset] = (byte) (bits & 0xFF);
        ba[offset + 1] = (byte) ((bits & 0xFF00) >> 8);
        ba[offset + 2] = (byte) ((bits & 0xFF0000) >> 16);
        ba[offset + 3] = (byte) ((bits & 0xFF000000) >> 24);
        return ba;
    }

    /**
     * Unsigned 16-bit result in 0..65535; bytes FF FF give 65535, not -1.
     */
    public static int byte2short(byte[] array, int offset) {
        return ((array[offset + 1] & 0xFF) << 8) | (array[offset] & 0xFF);
    }

    /**
     * Only the low 16 bits of value are kept; 0x12345 gives bytes 45 23.
     */
    public static byte[] short2byte(int value) {
        byte[] ba = new byte[2];
        ba[0] = (byte) (value & 0xFF);
        ba[1] = (byte) ((value & 0xFF00) >> 8);
        return ba;
    }

    public static byte[] short2byte(byte[] ba, int offset, int value) {
        ba[offset] = (byte) (value & 0xFF);
        ba[offset + 1] = (byte) ((value & 0xFF00) >> 8);
        return ba;
    }

    public static void short2byteIP(int value, byte[] ba, int start) {
        ba[start] = (byte) (value & 0xFF);
        ba[start + 1] = (byte) ((value & 0xFF00) >> 8);
    }

    /**
     * A set top bit makes the int negative, so bytes FF FF FF FF give -1.
     */
    public static int byte2long(byte[] array, int offset) {
        return ((array[offset + 3] & 0xFF) << 24) | ((array[offset + 2] & 0xFF) << 16) | ((array[offset + 1] & 0xFF) << 8) | (array[offset + 0] & 0xFF);
    }

    /**
     * Same four bytes widened to long with 0xFFL masks, so FF FF FF FF gives 4294967295 instead of
     * -1.
     */
    public static long byte2reallong(byte[] array, int offset) {
        return ((array[offset + 3] & 0xFFL) << 24) | ((array[offset + 2] & 0xFFL) << 16) | ((array[offset + 1] & 0xFFL) << 8) | (array[offset + 0] & 0xFFL);
    }

    public static byte[] long2byte(int value) {
        byte[] ba = new byte[4];
        ba[0] = (byte) (value & 0xFF);
        ba[1] = (byte) ((value & 0xFF00) >> 8);
        ba[2] = (byte) ((value & 0xFF0000) >> 16);
        ba[3] = (byte) ((value & 0xFF000000) >> 24);
        return ba;
    }

    /**
     * All eight masks are long so that shifts of 32 and more do not wrap as they would on int.
     */
    public static long byte2long64(byte[] array, int offset) {
        return ((array[offset + 7] & 0xFFL) << 56) | ((array[offset + 6] & 0xFFL) << 48) | ((array[offset + 5] & 0xFFL) << 40) | ((array[offset + 4] & 0xFFL) << 32) | ((array[offset + 3] & 0xFFL) << 24) | ((array[offset + 2] & 0xFFL) << 16) | ((array[offset + 1] & 0xFFL) << 8) | (array[offset + 0] & 0xFFL);
    }

    public static byte[] long2byte64(long i) {
        byte[] ba = new byte[8];
        ba[0] = (byte) (i & 0xFF);
        ba[1] = (byte) ((i >> 8) & 0xFF);
        ba[2] = (byte) ((i >> 16) & 0xFF);
        ba[3] = (byte) ((i >> 24) & 0xFF);
        ba[4] = (byte) ((i >> 32) & 0xFF);
        ba[5] = (byte) ((i >> 40) & 0xFF);
        ba[6] = (byte) ((i >> 48) & 0xFF);
        ba[7] = (byte) ((i >> 56) & 0xFF);
        return ba;
    }

    public static void long2byteIP(int value, byte[] ba, int start) {
        ba[start] = (byte) (value & 0xFF);
        ba[start + 1] = (byte) ((value & 0xFF00) >> 8);
        ba[start + 2] = (byte) ((value & 0xFF0000) >> 16);
        ba[start + 3] = (byte) ((value & 0xFF000000) >> 24);
    }

    public static double byte2double(byte[] array, int offset) {
        long l;
        // The first byte is masked as an int, which is never negative, so widening it to long adds
        // no stray high bits.
        l = ((array[offset] & 0xFF))
                | ((array[offset + 1] & 0xFFL) << 8)
                | ((array[offset + 2] & 0xFFL) << 16)
                | ((array[offset + 3] & 0xFFL) << 24)
                | ((array[offset + 4] & 0xFFL) << 32)
                | ((array[offset + 5] & 0xFFL) << 40)
                | ((array[offset + 6] & 0xFFL) << 48)
                | ((array[offset + 7] & 0xFFL) << 56);
        return Double.longBitsToDouble(l);
    }

    /**
     * Stops at the first zero byte or after len bytes, whichever comes first, and maps each byte
     * to the char of the same value 0..255.
     */
    public static String byte2string(byte[] ba, int offset, int len) {
        StringBuilder s = new StringBuilder(len);
        int i = 0;
        for (int n = offset; i < len && (ba[n] != 0); i++, n++) {
            s.insert(i, (char) (ba[n] & 0xFF));
        }
        return s.toString();
    }

    /**
     * setLength truncates to len chars or pads with zero chars, and ISO-8859-1 gives one byte per
     * char, so the result has exactly len bytes with at most len-1 of text. len must be at least 1
     * because the last index is written.
     */
    public static byte[] string2byteFixedLen(String s, int len) {
        if (s == null) {
            return new byte[len];
        }
        StringBuilder sb = new StringBuilder(s);
        sb.setLength(len);
        byte[] ba = sb.toString().getBytes(iso88591);
        ba[len - 1] = 0; // always NULL-terminate
        return ba;
    }

    /**
     * Throws unless the encoded text is strictly shorter than len, which keeps room for a zero
     * terminator; "ab" with len 3 gives 61 62 00, and with len 2 it throws. Bytes after the copied
     * text stay zero.
     */
    public static byte[] string2byteFixedLen(String s, int len, boolean bUTF8) throws ArrayIndexOutOfBoundsException {
        if (s == null) {
            return new byte[len];
        }
        byte[] ba = null;
        StringBuilder sb = new StringBuilder(s);
        if (bUTF8) {
            ba = sb.toString().getBytes(utf8);
        } else {
            ba = sb.toString().getBytes(iso88591);
        }

        if (ba.length >= len) {
            throw new ArrayIndexOutOfBoundsException(ba.length);
        }

        byte[] sba = new byte[len];
        sba[sba.length - 1] = 0;
        System.arraycopy(ba, 0, sba, 0, ba.length);
        return sba;
    }

    private static byte[] string2byte(String s, int len) {
        // Null or empty input gives an all-zero field of len bytes.
        if (s == null || s.isEmpty() || len <= 0) {
            return new byte[len];
        }
        StringBuilder sb = new StringBuilder(s);
        sb.setLength(len);
        byte[] arr = sb.toString().getBytes(iso88591);
        arr[len - 1] = 0; // force NULL
        return arr;
    }

    /**
     * Copies exactly len bytes, so ba needs room from offset to offset+len.
     */
    public static void string2byte(String s, int len, byte[] ba, int offset) {
        byte[] tmp = string2byte(s, len);
        System.arraycopy(tmp, 0, ba, offset, len);
    }

    public static void string2byteIP(String s, int len, byte[] ba, int offset) {
        byte[] tmp = string2byte(s, len);
        System.arraycopy(tmp, 0, ba, offset, Math.min(tmp.length, len));
    }

    /**
     * A byte is taken as a lead byte when its 8-digit binary form has its first zero at index b of
     * 2 or more, and b-1 continuation bytes (10xxxxxx) must then follow. Bytes below 0x80 have a
     * shorter binary form and are skipped. The result is true only once a full sequence has
     * completed and no rule was broken before, so pure ASCII gives false. Example: C3 A9 has its
     * first zero at index 2, expects one continuation, and A9 & 0xC0 is 0x80, so the result is
     * true.
     */
    public static boolean isUTF8(byte[] buf) {
        boolean res = false;
        int c = -1;
        int b;
        for (byte d : buf) {
            if (c >= 0) {
                if ((d & 0xC0) != 0x80) {
                    return false;
                }
                if (--c == 0) {
                    res = true;
                    c = -1;
                }
            } else {
                String sb = Integer.toBinaryString(d & 0xFF);
                if (sb.length() == 8) {
                    b = sb.indexOf('0');
                    if (b >= 2) {
                        c = b - 1;
                        // Lead bytes announcing more than three continuation bytes are rejected.
                        if (c > 3) {
                            return false;
                        }
                    }
                    // A continuation byte outside a sequence makes the buffer count as not UTF-8.
                    if (b == 1) {
                        return false;
                    }
                }
            }
        }
        return res;
    }
}
