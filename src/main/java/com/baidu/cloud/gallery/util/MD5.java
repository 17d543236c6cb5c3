/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's bytes and renders them as hex
 * through toHex. Each call gets a fresh MessageDigest from newDigest, so no digest state is shared
 * between calls. A missing algorithm or charset becomes an IllegalStateException, while file read
 * errors are logged and give null.
 */
package com.baidu.cloud.gallery.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5 {
    private static final String TAG = "MD5";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes of str.
     */
    public static String get(String str) {
        try {
            MessageDigest md = newDigest();
            // A null str throws NullPointerException here, and it is not caught.
            return toHex(md.digest(str.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the file's content, or null when it cannot be read.
     */
    public static String md5sum(String filePath) {
        MessageDigest md = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // The file is read in 8 KB chunks, so it is never held in memory as a whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (IOException e) {
            LogUtils.w(TAG, "md5sum " + filePath + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "close: " + e);
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] digest) {
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // Each byte gives two digits, high nibble first. The mask after the shift drops the
            // sign bits of a negative byte, so 0xA5 (-91) gives 'a' then '5'.
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }
}
