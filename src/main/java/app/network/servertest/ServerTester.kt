/*
 * Sends a GET request to the given URL, tagged with the shared tag, asynchronously through the
 * Firebase Performance OkHttp wrapper, then logs that it was sent.
 */
package app.network.servertest

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.OkHttpClient
import okhttp3.Request

class ServerTester {

    companion object {
        val instance = ServerTester()
        val tag = "o"

        fun sendRequest(serverTester: ServerTester, url: String) {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .tag(tag)
                .build()
            // The call is only enqueued, so the log on the next line runs before any response
            // reaches ServerTestCallback.
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), ServerTestCallback())
            AppLog.log(tag, "request sent")
        }
    }
}
