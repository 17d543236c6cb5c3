/*
 * Object stream that writes its header only into an empty target file and writes a reset marker
 * into a non-empty one, so later batches append to one readable stream.
 */
package com.baidu.cloud.gallery.dataproxy;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class MyObjectOutputStream extends ObjectOutputStream{

    public MyObjectOutputStream(OutputStream output) throws IOException {
        super(output);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        File f = new File(LocalObjectFileUtil.sWritePath);
        if(!f.exists()) {
            f.createNewFile();
        }
        if(f.length() == 0) {
            super.writeStreamHeader();
        }else {
            reset();
        }
    }
}
