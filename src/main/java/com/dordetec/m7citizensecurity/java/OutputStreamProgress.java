/*
 * Wraps an output stream and, before passing each write on, adds its size to a running byte count.
 * It then reports that count and a transfer rate to a ProgressListener.
 */
package com.dordetec.m7citizensecurity.java;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamProgress extends FilterOutputStream {

    private final ProgressListener listener;
    private long count;
    private long firstbyteTimestamp;

    public OutputStreamProgress(OutputStream out, ProgressListener listener) {
        super(out);
        this.listener = listener;
        this.count = 0;
        this.firstbyteTimestamp = 0;
    }

    @Override
    public void write( byte[] buf, int offset, int length ) throws IOException {
        count += length;
        // The listener runs before the underlying write, so the reported count already includes
        // bytes that this write may fail to deliver.
        listener.transfered(count, getRate(length));
        out.write( buf, offset, length );
    }

    @Override
    public void write( byte[] buf) throws IOException{
        count += buf.length;
        listener.transfered(count, getRate(buf.length));
        out.write( buf );
    }

    @Override
    public void write(int oneByte) throws IOException {
        count++;
        listener.transfered(count, getRate(1));
        out.write(oneByte);
    }

    // KB per second since the previous write
    private float getRate(long bytes) {
        // The first call only starts the clock and reports 0; after that, 2048 bytes written 0.5 s
        // after the previous write give 2 / 0.5 = 4 KB/s.
        if (firstbyteTimestamp == 0) {
            firstbyteTimestamp = System.nanoTime();
            return 0;
        } else {
            float bps = (float) ((bytes / 1024d) /
                    ((System.nanoTime() - firstbyteTimestamp) *1f * 1e-9));
            firstbyteTimestamp = System.nanoTime();
            return bps;
        }
    }
}
