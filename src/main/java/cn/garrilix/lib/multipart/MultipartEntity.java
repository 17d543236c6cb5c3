package cn.garrilix.lib.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.params.HttpParams;

/**
 * A multipart/form-data request body (RFC 7578) made of the given parts, in their order. The
 * body is written part by part, so files are streamed rather than loaded; a subclass may
 * override writeTo to watch the bytes go out.
 */
public class MultipartEntity extends AbstractHttpEntity {

    /**
     * Parameter of the request that, when set, gives the boundary instead of a random one.
     */
    public static final String BOUNDARY = "http.method.multipart.boundary";

    private static final char[] BOUNDARY_CHARS =
            "-_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Part[] parts;
    private final byte[] boundary;

    public MultipartEntity(Part[] parts) {
        this(parts, null);
    }

    public MultipartEntity(Part[] parts, HttpParams params) {
        if (parts == null) {
            throw new IllegalArgumentException("parts are null");
        }
        this.parts = parts;
        Object given = params == null ? null : params.getParameter(BOUNDARY);
        String b = given != null ? given.toString() : newBoundary();
        this.boundary = b.getBytes();
        setContentType("multipart/form-data; boundary=" + b);
    }

    private static String newBoundary() {
        Random random = new Random();
        char[] chars = new char[32];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)];
        }
        return new String(chars);
    }

    /**
     * Each part is "--boundary CRLF headers CRLF data CRLF"; the body ends with "--boundary--
     * CRLF".
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] crlf = Part.CRLF.getBytes();
        for (Part part : parts) {
            writeDelimiter(out);
            out.write(crlf);
            out.write(part.getHeader());
            part.writeData(out);
            out.write(crlf);
        }
        writeDelimiter(out);
        out.write('-');
        out.write('-');
        out.write(crlf);
        out.flush();
    }

    private void writeDelimiter(OutputStream out) throws IOException {
        out.write('-');
        out.write('-');
        out.write(boundary);
    }

    /**
     * Exact size of what writeTo writes, or -1 when a part's header can't be encoded.
     */
    @Override
    public long getContentLength() {
        long length = 0;
        try {
            for (Part part : parts) {
                length += 2 + boundary.length + 2 + part.getHeader().length
                        + part.getDataLength() + 2;
            }
        } catch (IOException e) {
            return -1;
        }
        return length + 2 + boundary.length + 2 + 2;
    }

    /**
     * Every part can be written again, files being reopened each time.
     */
    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    /**
     * The whole body, built in memory.
     */
    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
