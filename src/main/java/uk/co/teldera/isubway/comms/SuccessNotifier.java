/*
 * Hands a finished request task's response text to its request's listener, packaged as a Runnable
 * so the callback runs on whichever thread executes it.
 */
package uk.co.teldera.isubway.comms;

public class SuccessNotifier implements Runnable {

    public final HttpRequestTask task;
    public final String response;

    public SuccessNotifier(HttpRequestTask task, String response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        HttpRequest.RequestListener l = task.request.listener;
        // The listener is read when run executes, and a null listener discards the response.
        if (l != null) {
            l.onSuccess(task.httpRequest, response);
        }
    }
}
