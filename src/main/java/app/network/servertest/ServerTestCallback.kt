/*
 * An OkHttp callback for the server test request that logs the outcome under ServerTester's tag
 * and does nothing else.
 */
package app.network.servertest

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ServerTestCallback : Callback {

    override fun onFailure(call: Call, e: IOException) {
        AppLog.log(ServerTester.tag, "request failure")
    }

    override fun onResponse(call: Call, response: Response) {
        AppLog.log(ServerTester.tag, "request response")
        // The response is closed without reading its body, so OkHttp can release the connection.
        response.close()
    }
}
