/*
 * Stand-in for Baidu's certificate verifier (bdcvf): checks that the app is signed with its
 * genuine certificate. It reads the signing certificates from the package manager and compares
 * their SHA-1 fingerprints with the genuine ones, which the stand-in does not have: it can never
 * confirm the certificate, so every check reports failure and the app's alert stays in force.
 */
package com.baidu.bdcvf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Set;

public class CertVerifier {
    /** The package has no signing certificate. */
    public static final int FAIL_NO_SIGNATURE = 1;
    /** No signing certificate is a genuine one. */
    public static final int FAIL_NOT_GENUINE = 2;

    /** SHA-1 fingerprints (hex) of the genuine certificates: unknown here. */
    private static final Set<String> GENUINE = Collections.emptySet();

    private static CertVerifier sInstance;

    public interface ResultListener {
        void onVerifyOK();

        void onVerifyFail(int failReason);
    }

    public static synchronized CertVerifier getInstance() {
        if (sInstance == null) {
            sInstance = new CertVerifier();
        }
        return sInstance;
    }

    /** Answers the listener before returning. */
    public void verify(Context context, ResultListener listener) {
        Signature[] signatures = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            signatures = null;
        }
        if (signatures == null || signatures.length == 0) {
            listener.onVerifyFail(FAIL_NO_SIGNATURE);
            return;
        }
        for (Signature signature : signatures) {
            if (GENUINE.contains(sha1(signature.toByteArray()))) {
                listener.onVerifyOK();
                return;
            }
        }
        listener.onVerifyFail(FAIL_NOT_GENUINE);
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
