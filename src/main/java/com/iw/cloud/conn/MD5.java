package com.iw.cloud.conn;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static MessageDigest md;
    static {
        try {
            md = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, md stays null and both hash methods return an empty string.
            e.printStackTrace();
        }
    }

    public static String hash(String str) {
        if (md == null)
            return "";
        // Uses the platform default charset, so non-ASCII input can hash differently across
        // platforms.
        byte[] bytes = str.getBytes();
        md.update(bytes, 0, bytes.length);
        // BigInteger drops leading zeros, so a digest starting with byte 0x0a yields hex starting
        // "a", and the result can be shorter than 32 characters.
        return new BigInteger(1, md.digest()).toString(16);
    }

    public static String hash(byte[] bytes) {
        if (md == null)
            return "";
        md.update(bytes, 0, bytes.length);
        return new BigInteger(1, md.digest()).toString(16);

    }
}
