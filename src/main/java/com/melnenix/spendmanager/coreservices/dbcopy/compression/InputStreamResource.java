/*
 * Lets an already-open InputStream serve as an Ant Resource. It exists when the stream is
 * non-null, and every getInputStream call returns that same stream.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.compression;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.ant.types.Resource;

public class InputStreamResource extends Resource {

    private InputStream in;
    public InputStreamResource(InputStream in) {
        this.in = in;
    }

    @Override
    public boolean isExists() {
        return in != null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return in;
    }
}
