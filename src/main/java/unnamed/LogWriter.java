/*
 * Adapts a Writer to Android's debug log: characters collect in a buffer, and each newline, flush
 * or close sends the buffered text as one Log.d entry under the fixed tag, then empties the
 * buffer.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer {
    public final String tag;
    public StringBuilder buffer = new StringBuilder(128);

    public LogWriter(final String tag) {

        this.tag = tag;
    }

    public final void flushLine() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    /**
     * The newline itself is not stored, and an empty buffer logs nothing: writing "a\n\nb" logs
     * "a" once and keeps "b" buffered.
     */
    @Override
    public void write(final char[] cbuf, final int off, final int len) {
        for (int i = 0; i < len; ++i) {
            final char c = cbuf[off + i];
            if (c != '\n') {
                buffer.append(c);
            } else {
                flushLine();
            }
        }
    }
}
