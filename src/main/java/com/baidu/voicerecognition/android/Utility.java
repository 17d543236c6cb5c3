package com.baidu.voicerecognition.android;

import android.media.AudioFormat;

/**
 * Small calculations shared by the client and the recorder.
 */
final class Utility {

    private Utility() {
    }

    /**
     * The category of a message code is its upper 16 bits: 0 for client status codes,
     * 0x00010000 for network status, and the ERROR_ bases for errors.
     */
    static int getMessageCategory(int what) {
        return what & 0xffff0000;
    }

    /**
     * How many shorts hold ms milliseconds of mono audio. For example 320 ms at 16000 Hz in
     * 16-bit PCM is 5120 shorts; 8-bit PCM packs two samples in a short.
     */
    static int getVoiceDataSizeInShort(int ms, int sampleRate, int audioFormat) {
        int bytesPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        return (int) ((long) sampleRate * ms / 1000 * bytesPerSample / 2);
    }
}
