/*
 * Runs the optional server response test: when the remote-config flag is on and a URL is set, it
 * passes the shared ServerTester and that URL to sendRequest, and otherwise only logs why it
 * skipped.
 */
package app.network.servertest

import app.config.AppPreferences

class ServerTestRunnable : Runnable {

    companion object {
        val instance = ServerTestRunnable()
    }

    override fun run() {
        try {
            if (AppPreferences.getInstance().config.getBoolean("rc_servertest_enabled")) {
                val serverTester = ServerTester.instance
                val tag = ServerTester.tag
                AppLog.log(tag, "Server response test enabled, running")
                val url = AppPreferences.getInstance().config.getString("rc_servertest_url")
                AppLog.log(tag, "Server url = $url")
                // A null or empty URL sends nothing.
                if (url != null && url.isNotEmpty()) {
                    ServerTester.sendRequest(serverTester, url)
                } else {
                    AppLog.log(tag, "Server url was not valid")
                }
            } else {
                AppLog.log(ServerTester.tag, "Server response test disabled")
            }
        } catch (e: Exception){
            AppLog.log(ServerTester.tag, "Exception thrown trying to send server test")
            e.printStackTrace()
        }
    }
}
