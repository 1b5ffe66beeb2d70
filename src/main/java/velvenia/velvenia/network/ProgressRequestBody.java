/*
 * OkHttp request body that uploads a fixed byte array in 2048-byte segments and tells a listener
 * the percentage sent after each segment.
 */
package velvenia.velvenia.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
	
    public interface ProgressListener {
        void onProgressUpdate(int percentage);
    }

    private static final int SEGMENT_SIZE = 2048;

    private final MediaType contentType;
    private final byte[] bytes;
    private final ProgressListener listener;
    
    public ProgressRequestBody(byte[] bytes, MediaType contentType, ProgressListener listener) {
    	this.bytes = bytes;
        this.listener = listener;
        this.contentType = contentType;
    }

    @Override
    public MediaType contentType() {
        return this.contentType;
    }

    @Override
    public long contentLength() {
        return this.bytes.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(new ByteArrayInputStream(this.bytes));
            long total = 0;
            long read;

            // Each read moves at most SEGMENT_SIZE bytes into the sink's buffer, and the flush
            // pushes them on before progress is reported. An empty array reads -1 at once and
            // reports nothing.
            while ((read = source.read(sink.getBuffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();

                // Keep track of the progress of the upload
                int percent = (int)(total / (float) contentLength() * 100);
                this.listener.onProgressUpdate(percent);
            }
        } finally {
            // Runtime exceptions from closing propagate, while checked ones are dropped.
            try {
                source.close();
            } catch(RuntimeException rethrown) {
                throw rethrown;
            } catch(Exception ignored) {
            }
        }
    }
}
