/*
 * Stand-in for the voice engine's native library (libBDVoiceRecognitionClient_V1, reached through
 * JNI), which can't be had: the same calls, done in Java. It finds speech in the recorded audio by
 * its loudness, and hands the speech on, encoded, through mfeGetCallbackData, which VoiceEngine
 * passes to the client's own callbacks.
 * - Speech starts after 60 ms of frames (20 ms each) with an RMS level of at least 500, and ends
 *   after 800 ms below it. With no speech in the first 5 s the status is 3; speech longer than
 *   60 s gives status 4. mfeSendData(null, 0) ends the speech where it stands.
 * - mfeDetect statuses: 0 no speech yet, 1 speech going on, 2 speech ended, 3 no speech, 4 too
 *   long.
 * - Output: each utterance is a Sun/NeXT audio stream (".au", audio/basic): a 24-byte header with
 *   unknown length, 8-bit G.711 mu-law, the sample rate given to mfeInit, one channel; then the
 *   samples from the start of the speech on.
 * - The tuning values of mfeSetParam are kept, but this engine has no use for them.
 */
package com.baidu.voicerecognition.android;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

final class JNI {
    private static final int FRAME_MS = 20;
    private static final int SPEECH_RMS = 500;
    private static final int START_FRAMES = 3;
    private static final int END_SILENCE_MS = 800;
    private static final int NO_SPEECH_MS = 5000;
    private static final int MAX_SPEECH_MS = 60000;

    private static final int WAITING = 0;
    private static final int SPEAKING = 1;
    private static final int ENDED = 2;
    private static final int NO_SPEECH = 3;
    private static final int TOO_LONG = 4;

    private final Map<Integer, Integer> params = new HashMap<Integer, Integer>();
    private int sampleRate;
    private boolean started;
    private int status;
    private int frameSamples;
    /** Samples of the frame being filled. */
    private short[] frame;
    private int frameFill;
    private int loudFrames;
    private int quietFrames;
    private long heardMs;
    private long speechMs;
    /** Frames waiting to be known as speech or not. */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** Encoded speech not yet taken by mfeGetCallbackData. */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private byte[] outputBytes = new byte[0];
    private int outputRead;

    int mfeSetParam(int key, int value) {
        params.put(key, value);
        return 0;
    }

    /** sampleRate must be 8000 or 16000; encodeType is not used, the output is always mu-law. */
    int mfeInit(int sampleRate, int encodeType) {
        if (sampleRate != 8000 && sampleRate != 16000) {
            return -1;
        }
        this.sampleRate = sampleRate;
        frameSamples = sampleRate * FRAME_MS / 1000;
        frame = new short[frameSamples];
        return 0;
    }

    int mfeOpen() {
        return sampleRate > 0 ? 0 : -1;
    }

    int mfeStart() {
        if (sampleRate == 0) {
            return -1;
        }
        started = true;
        status = WAITING;
        frameFill = 0;
        loudFrames = 0;
        quietFrames = 0;
        heardMs = 0;
        speechMs = 0;
        pending.reset();
        output.reset();
        outputBytes = new byte[0];
        outputRead = 0;
        return 0;
    }

    /** Takes length samples; null ends the speech. Returns -1 when not started. */
    int mfeSendData(short[] samples, int length) {
        if (!started) {
            return -1;
        }
        if (samples == null) {
            if (status == SPEAKING) {
                status = ENDED;
            }
            return 0;
        }
        for (int i = 0; i < length && status < ENDED; i++) {
            frame[frameFill++] = samples[i];
            if (frameFill == frameSamples) {
                onFrame();
                frameFill = 0;
            }
        }
        return 0;
    }

    int mfeDetect() {
        return status;
    }

    /** Copies up to length bytes of the encoded speech into buffer; returns the count. */
    int mfeGetCallbackData(byte[] buffer, int length) {
        if (outputRead == outputBytes.length && output.size() > 0) {
            outputBytes = output.toByteArray();
            outputRead = 0;
            output.reset();
        }
        int n = Math.min(Math.min(length, buffer.length), outputBytes.length - outputRead);
        System.arraycopy(outputBytes, outputRead, buffer, 0, n);
        outputRead += n;
        return n;
    }

    int mfeStop() {
        started = false;
        return 0;
    }

    int mfeClose() {
        return 0;
    }

    int mfeExit() {
        sampleRate = 0;
        params.clear();
        return 0;
    }

    private void onFrame() {
        heardMs += FRAME_MS;
        boolean loud = rms(frame, frameSamples) >= SPEECH_RMS;
        if (status == WAITING) {
            if (loud) {
                encode(frame, frameSamples, pending);
                if (++loudFrames >= START_FRAMES) {
                    status = SPEAKING;
                    writeHeader();
                    byte[] start = pending.toByteArray();
                    output.write(start, 0, start.length);
                    pending.reset();
                    speechMs = loudFrames * FRAME_MS;
                }
            } else {
                loudFrames = 0;
                pending.reset();
                if (heardMs >= NO_SPEECH_MS) {
                    status = NO_SPEECH;
                }
            }
        } else if (status == SPEAKING) {
            encode(frame, frameSamples, output);
            speechMs += FRAME_MS;
            quietFrames = loud ? 0 : quietFrames + 1;
            if (quietFrames * FRAME_MS >= END_SILENCE_MS) {
                status = ENDED;
            } else if (speechMs >= MAX_SPEECH_MS) {
                status = TOO_LONG;
            }
        }
    }

    private static double rms(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += samples[i] * (double) samples[i];
        }
        return Math.sqrt(sum / count);
    }

    /** The .au header: magic, header size, unknown data size, mu-law, rate, one channel. */
    private void writeHeader() {
        int[] fields = {0x2e736e64, 24, 0xffffffff, 1, sampleRate, 1};
        for (int field : fields) {
            output.write(field >>> 24);
            output.write(field >>> 16);
            output.write(field >>> 8);
            output.write(field);
        }
    }

    private static void encode(short[] samples, int count, ByteArrayOutputStream out) {
        for (int i = 0; i < count; i++) {
            out.write(muLaw(samples[i]));
        }
    }

    /** G.711 mu-law of one 16-bit sample. */
    static int muLaw(short sample) {
        final int bias = 0x84;
        final int clip = 32635;
        int s = sample;
        int sign = (s >> 8) & 0x80;
        if (sign != 0) {
            s = -s;
        }
        if (s > clip) {
            s = clip;
        }
        s += bias;
        int exponent = 7;
        for (int mask = 0x4000; (s & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (s >> (exponent + 3)) & 0x0f;
        return ~(sign | (exponent << 4) | mantissa) & 0xff;
    }
}
