package cn.garrilix.lib.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of bytes for one part of a multipart body, described by its length and file name.
 */
public interface PartSource {

    /**
     * Gets the length of the PartSource.
     *
     * @return the length
     */
    long getLength();

    /**
     * Gets the name of the file this PartSource represents.
     *
     * @return the file name
     */
    String getFileName();

    /**
     * Gets a new InputStream for reading this source.  This method can be
     * called more than once and should therefore return a new stream every time.
     * @return InputStream A new stream to read from.
     *
     * @throws IOException if an error occurs when creating the InputStream
     */
    InputStream createInputStream() throws IOException;
}
