package cn.garrilix.lib.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file field: the file's bytes under its name, read anew each time the body is written.
 */
public class FilePart extends Part {

    private final PartSource source;

    /**
     * @param contentType the file's type; application/octet-stream when null
     * @param charset encodes the header, so the file name is sent in it
     * @throws FileNotFoundException when the file is missing or not readable
     */
    public FilePart(String name, final File file, String contentType, String charset)
            throws FileNotFoundException {
        super(name, contentType == null ? "application/octet-stream" : contentType, charset);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("can't read file " + file);
        }
        this.source = new PartSource() {
            public long getLength() {
                return file.length();
            }

            public String getFileName() {
                return file.getName();
            }

            public InputStream createInputStream() throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    @Override
    protected String getFileName() {
        return source.getFileName();
    }

    @Override
    protected long getDataLength() {
        return source.getLength();
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        InputStream in = source.createInputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
