package cz.dorvezo.util

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContract

/**
 * Wraps [androidx.activity.result.ActivityResultLauncher] with queueing functionality.
 * It queues calls to the launch method and dispatches them one-by-one after each call to the onResult callback.
 * You should construct the QueueingActivityResultLauncher using registerForActivityResultQueueing function.
 */
class QueueingActivityResultLauncher<Data, Result> internal constructor(private val queueingCallbackDispatcher: QueueingCallbackDispatcher<Data, Result>) {

    /**
     * Queueing alternative to ActivityResultLauncher.launch.
     * It queues calls to the launch method and dispatches them one-by-one after each call to the onResult callback.
     */
    fun launch(data: Data, onResult: ((Result) -> Unit)) {
        // Each onResult is kept with its data so a queued request gets its own callback once
        // earlier requests have returned.
        queueingCallbackDispatcher.dispatch(data, onResult)
    }

    companion object {
        fun <Data, Result, Contract : ActivityResultContract<Data, Result>>
                ActivityResultCaller.registerForActivityResultQueueing(contract: Contract): QueueingActivityResultLauncher<Data, Result> {
            // Assigned after registration; the result callback only runs once a launch has been dispatched.
            lateinit var queueingCallbackDispatcher: QueueingCallbackDispatcher<Data, Result>
            // registerForActivityResult must run before the caller reaches STARTED, so this
            // extension belongs in initialization, not in a later event handler.
            val launcher = registerForActivityResult(contract) { result ->
                queueingCallbackDispatcher.onResult(result)
            }
            // The dispatcher is created after registration because its launch lambda needs the
            // launcher, while the launcher's callback needs the dispatcher; the lateinit breaks
            // that cycle.
            queueingCallbackDispatcher = QueueingCallbackDispatcher { data: Data -> launcher.launch(data) }

            return QueueingActivityResultLauncher(queueingCallbackDispatcher)
        }
    }
}
