/*
 * Runs a 300 ms coroutine for each interaction event and tracks the latest one, so that isIdle can
 * report whether an interaction is still pending.
 */
package uk.co.teldera.isubway.utils

import android.os.Handler
import app.network.servertest.AppLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InteractionHandler {

    val tag = InteractionHandler::class.java.simpleName

    val handler by lazy { Handler() }

    var interactionJob: Job? = null

    /**
     * True when no job has been started yet, or when the latest job has completed or been
     * cancelled.
     */
    val isIdle: Boolean get() {
        interactionJob?.let { job ->
            return job.isCompleted || job.isCancelled
        } ?: run {
            return true
        }
    }

    fun startInteractionBlock() {
        AppLog.log(tag, "onEvent")
        handler.let {
            // after a short delay, cancels the current interaction job if it is still active
            interactionJob = GlobalScope.launch {
                delay(300)
                AppLog.log(tag, "startInteractionBlock")
                AppLog.debug(tag, "interruptCurrentCountdown")
                // This reads the field again after the delay, so if another call replaced
                // interactionJob in the meantime, the newer job is the one checked and cancelled.
                interactionJob?.let { job ->
                    if (job.isActive) {
                        AppLog.debug(tag, "interruptCurrentCountdown cancel")
                        interactionJob?.cancel()
                    }
                }
            }
        }
    }
}
