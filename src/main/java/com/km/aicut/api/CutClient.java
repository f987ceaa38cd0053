/*
 * Wraps the upload stream of each CutRequest so that every chunk written reports the elapsed time
 * and the percent sent to that request's ProgressListener. Other requests get Volley's stream
 * unchanged.
 */
package com.km.aicut.api;

import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Volley's HTTP stack, reporting how much of a cut upload has been sent. */
public class CutClient extends HurlStack {

    public interface ProgressListener {
        void onProgress(long timeUsed, int percent);
    }

    private static final int CHUNK = 8192;

    @Override
    protected OutputStream createOutputStream(Request<?> request, HttpURLConnection connection, final int length)
            throws IOException {
        OutputStream out = super.createOutputStream(request, connection, length);
        // Requests that are not CutRequests, or have no known body length, get no progress
        // reporting; a zero length would also make the percent divide by zero.
        if (!(request instanceof CutApi.CutRequest) || length <= 0) return out;
        final ProgressListener listener = ((CutApi.CutRequest) request).progressListener;
        final long start = System.currentTimeMillis();
        return new FilterOutputStream(out) {
            private long sent;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Large writes are split into 8192-byte pieces so progress moves during a single
                // write: a 20000-byte body reports 40, 81 and 100 percent.
                for (int i = 0; i < len; i += CHUNK) {
                    int n = Math.min(CHUNK, len - i);
                    out.write(b, off + i, n);
                    sent += n;
                    listener.onProgress(System.currentTimeMillis() - start, (int) (sent * 100 / length));
                }
            }
        };
    }
}
