/*
 * Holds the listener and cancellation state for one HTTP request that runs on its own background
 * thread. start stops any running thread, clears the cancelled flag and launches a new thread
 * running an HttpRequestTask, which is given this request, the URL and the timeout. cancel sets
 * the flag and interrupts the thread. readStream turns a response stream into one string.
 */
package uk.co.teldera.isubway.comms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

public class HttpRequest {

    public interface RequestListener {
        void onSuccess(HttpRequest request, String responseText);
        void onError(HttpRequest request, Exception error);
    }

    public enum RequestState {
        NOT_REQUESTED,
        REQUESTING,
        REQUEST_SUCCESS,
        REQUEST_FAIL
    }

    public final RequestListener listener;
    public Thread thread;
    /**
     * Volatile, so a value written by one thread is visible to the worker thread without extra
     * locking.
     */
    public volatile boolean cancelled;
    public String url;
    public String responseText;
    public String tag;

    public HttpRequest(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Reads every line with readLine and appends it with no separator, so "a\nb" becomes "ab". A
     * read failure is printed and rethrown. The reader, and with it the stream, is closed in every
     * case, and a failure on close is only printed. The request must be non-null even though it is
     * not otherwise used.
     */
    public static String readStream(HttpRequest request, InputStream is) throws IOException {
        Objects.requireNonNull(request);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Does nothing unless a thread was started. Dropping the thread reference makes a second call
     * a no-op.
     */
    public void cancel() {
        if (thread != null) {
            synchronized (this) {
                cancelled = true;
            }
            thread.interrupt();
            thread = null;
        }
    }

    public void start(String url, int timeout) {
        // Only one request runs at a time: stop the previous one first.
        cancel();
        synchronized (this) {
            cancelled = false;
        }
        thread = new Thread(new HttpRequestTask(this, url, timeout, this));
        thread.start();
    }

    /**
     * Stops any running thread when the object is collected.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        cancel();
    }
}
