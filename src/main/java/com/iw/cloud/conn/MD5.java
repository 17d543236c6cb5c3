/*
 * Computes a lowercase 32-character hexadecimal MD5 hash of a string or byte array through one
 * MessageDigest created when the class loads. If MD5 is unavailable, the digest stays null and
 * both methods return an empty string.
 */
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
            e.printStackTrace();
        }
    }

    public static String hash(String str) {
        if (md == null)
            return "";
        // String bytes use the platform default charset, so non-ASCII input can hash differently
        // across platforms.
        byte[] bytes = str.getBytes();
        md.update(bytes, 0, bytes.length);
        // BigInteger drops leading zeros, so the hex is padded back to the full 32 characters.
        return String.format("%032x", new BigInteger(1, md.digest()));
    }

    public static String hash(byte[] bytes) {
        if (md == null)
            return "";
        md.update(bytes, 0, bytes.length);
        return String.format("%032x", new BigInteger(1, md.digest()));

    }
}
