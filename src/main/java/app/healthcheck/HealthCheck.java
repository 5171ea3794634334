package app.healthcheck;

import app.network.servertest.AppLog;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

/**
 * Asks the server whether it is healthy: a GET of its "healthcheck" endpoint, whose answer is logged.
 */
public class HealthCheck implements HttpRequest.RequestListener {
    public static final String TAG = "HealthCheck";
    public static HealthCheck instance;

    public final HttpRequest request = new HttpRequest(this);
    // the last answer, or the error's text
    public String lastResult;

    public static synchronized HealthCheck getInstance() {
        if (instance == null) {
            instance = new HealthCheck();
        }
        return instance;
    }

    /** Sends the request at once (the debug panel's button). */
    public void sendForcedRequest() {
        String url = BaseUrlHelper.buildUrl("healthcheck", null);
        AppLog.info(TAG, "healthcheck request " + url);
        request.start(url, 30000);
    }

    @Override
    public void onSuccess(HttpRequest request, String responseText) {
        lastResult = responseText;
        AppLog.info(TAG, "healthcheck response " + responseText);
    }

    @Override
    public void onError(HttpRequest request, Exception error) {
        lastResult = String.valueOf(error);
        AppLog.warn(TAG, "healthcheck failed " + error);
    }
}
