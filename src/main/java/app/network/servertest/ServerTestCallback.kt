package app.network.servertest

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ServerTestCallback : Callback {

    override fun onFailure(call: Call, e: IOException) {
        val instance = ServerTester.instance
        AppLog.log(ServerTester.tag, "request failure")
    }

    override fun onResponse(call: Call, response: Response) {
        val instance = ServerTester.instance
        AppLog.log(ServerTester.tag, "request response")
        response.close()
    }
}
