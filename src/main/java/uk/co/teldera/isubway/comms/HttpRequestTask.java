/*
 * Fetches a URL on the calling worker thread and delivers the outcome on the main thread. The body
 * is read through HttpRequest.readStream into a SuccessNotifier; any failure, including a non-200
 * status, becomes an ErrorNotifier. Delivery is skipped when the request was cancelled or its
 * thread no longer matches this worker.
 */
package uk.co.teldera.isubway.comms;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask implements Runnable {

    public final HttpRequest request;
    public final String url;
    public final int timeout;
    public final HttpRequest httpRequest;

    public HttpRequestTask(HttpRequest request, String url, int timeout, HttpRequest httpRequest) {
        this.request = request;
        this.url = url;
        this.timeout = timeout;
        this.httpRequest = httpRequest;
    }

    @Override
    public void run() {
        // The worker thread is captured so the main-thread callback can tell whether a later run
        // has replaced this one.
        final Thread worker = Thread.currentThread();
        Runnable notifier;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout, in milliseconds, bounds connecting and each read separately.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            try {
                // Any status other than 200, such as 404 or 500, is turned into an IOException and
                // handled like a network failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                notifier = new SuccessNotifier(this, HttpRequest.readStream(request, connection.getInputStream()));
            } finally {
                // The connection is closed whether reading succeeds or throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            notifier = new ErrorNotifier(this, e);
        }
        final Runnable result = notifier;
        // The listeners touch the UI: answer on the main thread, unless this request was cancelled or restarted
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled && request.thread == worker) {
                    result.run();
                }
            }
        });
    }
}
