/*
 * Wraps a stream so that calls to skip first use up a separate counter of prefix bytes and only
 * then reach the source, while every read goes straight to the source. The counter is also added
 * to available. For example, with 10 prefix bytes, skip(4) returns 4 and leaves 6, skip(20)
 * returns 6 and leaves 0, and later skips go to the source.
 */
package com.melmevo.kanpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

final class SkippedPrefixInputStream extends InputStream {

    public final InputStream source;
    /**
     * Prefix bytes still to be reported by skip; only skip lowers it, never below zero.
     */
    public long remaining;

    public SkippedPrefixInputStream(long skipCount, InputStream inputStream) {
        this.source = inputStream;
        this.remaining = skipCount;
    }

    @Override
    public final int available() throws IOException {
        long available = this.remaining + this.source.available();
        // A sum above Integer.MAX_VALUE is reported as 0 rather than being cut down to an int.
        return available > Integer.MAX_VALUE ? 0 : (int)available;
    }

    @Override
    public final void close() throws IOException {
        this.source.close();
    }

    @Override
    public final int read() throws IOException {
        return this.source.read();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        Objects.requireNonNull(buffer);
        return this.source.read(buffer, offset, length);
    }

    @Override
    public final long skip(long bytesToSkip) throws IOException {
        if (bytesToSkip <= 0L) return 0L;

        if (this.remaining == 0L)
            return this.source.skip(bytesToSkip);

        // Each call is also capped at Integer.MAX_VALUE, so a larger counter takes several calls
        // to use up.
        long skipped = Math.min(
                bytesToSkip,
                Math.min(this.remaining, Integer.MAX_VALUE)
        );

        this.remaining -= skipped;

        return skipped;
    }
}
