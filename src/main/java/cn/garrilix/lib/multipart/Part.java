package cn.garrilix.lib.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One field of a multipart/form-data body: its headers, then its data.
 */
public abstract class Part {

    static final String CRLF = "\r\n";

    private final String name;
    private final String contentType;
    private final String charset;

    /**
     * @param charset encodes the header lines, so non-ASCII field and file names go as they are
     */
    protected Part(String name, String contentType, String charset) {
        this.name = name;
        this.contentType = contentType;
        this.charset = charset;
    }

    /**
     * The file name sent in the Content-Disposition header, or null for a plain field.
     */
    protected String getFileName() {
        return null;
    }

    /**
     * Number of bytes writeData writes.
     */
    protected abstract long getDataLength();

    protected abstract void writeData(OutputStream out) throws IOException;

    /**
     * The header lines and the blank line that ends them.
     */
    byte[] getHeader() throws UnsupportedEncodingException {
        StringBuilder header = new StringBuilder();
        header.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        String fileName = getFileName();
        if (fileName != null) {
            header.append("; filename=\"").append(fileName).append('"');
        }
        header.append(CRLF);
        header.append("Content-Type: ").append(contentType).append(CRLF);
        header.append(CRLF);
        return header.toString().getBytes(charset);
    }
}
