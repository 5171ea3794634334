/*
 * Hands an exception from a failed HTTP request task to its request's listener, packaged as a
 * Runnable so the callback runs on whichever thread executes it.
 */
package uk.co.teldera.isubway.comms;

public class ErrorNotifier implements Runnable {

    public final HttpRequestTask task;
    public final Exception exception;

    public ErrorNotifier(HttpRequestTask task, Exception exception) {
        this.task = task;
        this.exception = exception;
    }

    @Override
    public void run() {
        HttpRequest.RequestListener l = task.request.listener;
        // Without a listener the error is silently dropped.
        if (l != null) {
            l.onError(task.httpRequest, exception);
        }
    }
}
