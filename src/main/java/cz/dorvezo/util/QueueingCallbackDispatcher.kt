package cz.dorvezo.util

/**
 * Queues launches and dispatches them one by one: the next queued launch runs after the result of
 * the previous one, and each result goes to the callback given with its own launch.
 */
internal class QueueingCallbackDispatcher<Data, Result>(private val launch: (Data) -> Unit) {
    private val queue = ArrayDeque<Pair<Data, (Result) -> Unit>>()

    fun dispatch(data: Data, onResult: (Result) -> Unit) {
        queue.addLast(data to onResult)
        // Launches only into an empty queue; otherwise the data waits for the results ahead of it.
        if (queue.size == 1) launch(data)
    }

    fun onResult(result: Result) {
        // A result with nothing queued is dropped.
        val (_, callback) = queue.removeFirstOrNull() ?: return
        callback(result)
        // The next launch starts only after the previous callback has run.
        queue.firstOrNull()?.let { launch(it.first) }
    }
}
