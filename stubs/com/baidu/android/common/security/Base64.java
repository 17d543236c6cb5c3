/*
 * Stand-in for Baidu's common Android library (com.baidu.android.common): standard Base64 (RFC
 * 4648 alphabet, padded, no line breaks) over android.util.Base64.
 */
package com.baidu.android.common.security;

import java.io.UnsupportedEncodingException;

public final class Base64 {
    private Base64() {
    }

    /** Decodes Base64 text given as bytes; throws IllegalArgumentException on bad input. */
    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }

    /** Encodes data and returns the Base64 text, read in the given charset. */
    public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), charset);
    }
}
