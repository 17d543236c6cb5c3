/*
 * Counts the bytes of a multipart body as it is written. When a listener is set, writeTo wraps the
 * target stream so each write is passed on and then reported with its byte count; without one the
 * body goes straight out.
 */
package com.baidu.cloud.gallery.upload;

import cn.garrilix.lib.multipart.MultipartEntity;
import cn.garrilix.lib.multipart.Part;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart body that tells its listener how many bytes have gone out, as they are written.
 */
public class ProgressMultiPartEntity extends MultipartEntity {

    public interface ProgressListener {
        /**
         * @param num bytes written since the last call
         */
        public void transeferred(long num);
    }

    private final ProgressListener mListener;

    public ProgressMultiPartEntity(Part[] parts, ProgressListener listener) {
        super(parts);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (mListener == null) {
            super.writeTo(out);
        } else {
            super.writeTo(new CountingOutputStream(out));
        }
    }

    private class CountingOutputStream extends FilterOutputStream {

        CountingOutputStream(OutputStream out) {
            super(out);
        }

        /**
         * Overridden because FilterOutputStream would split this into one write(int) per byte.
         * Here the block goes out in one call and is reported once, after it succeeds.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            mListener.transeferred(len);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            mListener.transeferred(1);
        }
    }
}
