/*
 * Sends an image file to the cut server and hands back the raw response bytes. process reads the
 * whole file, wraps it in a CutRequest as a PNG POST body and adds it to one shared Volley queue
 * built on CutClient, so upload progress reaches the given ProgressListener while the body is
 * written. Volley then passes the answer on unchanged to the listener, or a failure to the error
 * listener.
 */
package com.km.aicut.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The cut server: the PNG at a path is posted as the request body, and the answer is a PNG mask of
 * the same size whose opaque pixels are the subject.
 */
public class CutApi {

    static final String CUT_URL = "https://api.example/aicut/cut";
    /**
     * Created on the first process call and kept for the life of the process; every later call
     * reuses it.
     */
    private static RequestQueue queue;

    /**
     * Synchronized so that two first calls cannot each build their own queue.
     */
    public static synchronized void process(Context context, Response.ErrorListener errorListener,
                                            Response.Listener<byte[]> listener,
                                            CutClient.ProgressListener progressListener, String path) throws IOException {
        if (queue == null) {
            // The application context keeps the queue from holding on to a screen.
            queue = Volley.newRequestQueue(context.getApplicationContext(), new CutClient());
        }
        // The file is read in full here, on the calling thread; if it cannot be read, the
        // IOException propagates and nothing is queued.
        CutRequest request = new CutRequest(readFile(path), listener, errorListener, progressListener);
        // One try with a long timeout: the server works on the image before it answers.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }

    private static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static class CutRequest extends Request<byte[]> {
        private final byte[] image;
        private final Response.Listener<byte[]> listener;
        final CutClient.ProgressListener progressListener;

        CutRequest(byte[] image, Response.Listener<byte[]> listener, Response.ErrorListener errorListener,
                   CutClient.ProgressListener progressListener) {
            super(Method.POST, CUT_URL, errorListener);
            this.image = image;
            this.listener = listener;
            this.progressListener = progressListener;
        }

        @Override
        public String getBodyContentType() {
            return "image/png";
        }

        @Override
        public byte[] getBody() {
            return image;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // The body bytes are passed on as they are, without any decoding.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            listener.onResponse(response);
        }
    }
}
