/*
 * Encodes the value once, in the constructor, with the same charset its Content-Type names;
 * MultipartEntity then writes these bytes after the header Part builds.
 */
package cn.garrilix.lib.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text field, sent as text/plain in the given charset.
 */
public class StringPart extends Part {

    private final byte[] content;

    public StringPart(String name, String value, String charset) {
        super(name, "text/plain; charset=" + charset, charset);
        try {
            // An unknown charset fails here as IllegalArgumentException, before any part exists.
            this.content = value.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("unsupported charset " + charset, e);
        }
    }

    @Override
    protected long getDataLength() {
        // Bytes, not characters: "é" in UTF-8 counts 2, as getContentLength needs.
        return content.length;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        out.write(content);
    }
}
