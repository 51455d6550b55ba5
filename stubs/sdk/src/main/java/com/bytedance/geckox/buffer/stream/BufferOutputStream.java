/*
 * Stand-in for the update SDK's download buffer (outside code that can't be had), written for the
 * debug tool. A buffered stream into the file that a download fills.
 */
package com.bytedance.geckox.buffer.stream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BufferOutputStream extends BufferedOutputStream {
    public BufferOutputStream(File file) throws IOException {
        super(new FileOutputStream(file));
    }
}
