package reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads lines split on '\n', dropping a preceding '\r'. Only US-ASCII is accepted.
 * Calls are serialized by locking the stream.
 */
class LineReader implements Closeable {
    private final Charset charset;
    private final InputStream stream;
    private byte[] buffer; // Buffered data is stored in {@code buffer[readPos, limit)}.
    private int readPos; // Next byte to be read is {@code buffer[readPos]}.
    private int limit; // Index just past the last buffered byte.
    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * Resetting readPos keeps the data window at buffer[0, limit).
     */
    private void fill() throws IOException {
        // Refill the buffer with a single read; throws EOFException at the end of the stream.
        int result = stream.read(buffer, 0, buffer.length);
        if (result == -1) throw new EOFException();
        this.readPos = 0;
        this.limit = result;
    }
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) throw new NullPointerException();
        if (capacity < 0) throw new IllegalArgumentException("capacity <= 0");
        if (!(charset.equals(StandardCharsets.US_ASCII))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.stream = in;
        this.charset = charset;
        this.buffer = new byte[capacity];
    }
    @Override
    public void close() throws IOException {
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }
    public boolean isEndOfStream() {
        // limit is -1 only after a continuation read hit the end of the stream.
        return limit == -1;
    }
    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) throw new IOException("LineReader is closed");

            // Read more data if necessary.
            if (readPos >= limit) fill();

            // Try to find a newline. If we find one, return the line.
            for (int newline = readPos; newline != limit; newline++) {
                if (buffer[newline] == '\n') {
                    // The '\r' is stripped only when it lies inside this line; e.g. "ab\r\ncd"
                    // returns "ab" and leaves readPos at 'c'.
                    int lineEnd = (newline != readPos && buffer[newline - 1] == '\r')
                            ? newline - 1
                            : newline;

                    String res = new String(buffer, readPos, lineEnd - readPos, charset.name());
                    readPos = newline + 1;
                    return res;
                }
            }

            // No newline in the buffer: collect data and keep reading until one is found.
            ByteArrayOutputStream out = new ByteArrayOutputStream(limit - readPos + 80) {
                @Override public String toString() {
                    // Drops a '\r' that ended one read when the '\n' arrived at the start of the
                    // next.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // The charset is checked in the constructor.
                    }
                }
            };

            while (true) {
                out.write(buffer, readPos, limit - readPos);
                // Mark the buffer as exhausted.
                limit = -1;
                // If the stream ends before a '\n', EOFException propagates and the collected
                // bytes are discarded.
                fill();

                // Try to find a newline.
                for (int newline = readPos; newline != limit; newline++) {
                    if (buffer[newline]  == '\n') {
                        // A '\n' at readPos means the line ended with the previous read.
                        if (newline != readPos) {
                            out.write(buffer, readPos, newline - readPos);
                        }
                        readPos = newline + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
