package cn.garrilix.motu.share;

/**
 * The share server refused a sign-in because the phone's clock is too far from its own.
 */
public class TimeStampException extends Exception {
    private static final long serialVersionUID = 1L;
}
