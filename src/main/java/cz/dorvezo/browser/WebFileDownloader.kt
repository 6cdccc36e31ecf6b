/*
 * Saves a web download into the app's file storage and reports the result through the request's
 * callback. download picks a path from the URI scheme. http and https URIs go to a
 * BroadcastReceiver that queues them with DownloadManager and waits for completion broadcasts.
 * data URIs are decoded and written on a background thread, with the result posted back to the
 * main thread. Both paths first check that the file name resolves inside the storage directory,
 * and invalid input is reported through onDownloadFailed instead of thrown.
 */
package cz.dorvezo.browser

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat

import cz.dorvezo.data.DataUrl
import cz.dorvezo.libsoftphone.filestorage.FileStorage
import cz.dorvezo.libsoftphone.filestorage.FileStorageManager
import cz.dorvezo.libsoftphone.filestorage.FileUtil

import java.io.File
import java.util.concurrent.Executors

/**
 * Downloads a file specified by a [WebDownloadRequest]. Provides the download result via [WebDownloadRequest.callback].
 * Http(s) Uris are downloaded with [DownloadManager], data Uris are parsed with [cz.dorvezo.data.DataUrl].
 */
class WebFileDownloader(private val context: Context) {
    /**
     * Shared storage backend, used both to resolve target directories and to write decoded data
     * URIs.
     */
    private val fsm: FileStorage = FileStorageManager.getInstance()
    /**
     * Main-thread handler that the background data save uses to deliver its callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Any scheme other than http, https or data, including a URI with no scheme, is reported as a
     * failure without throwing.
     */
    fun download(request: WebDownloadRequest) {
        when {
            request.uri.isHttp -> downloadHttp(request)
            request.uri.isData -> downloadData(request)
            else -> request.callback.onDownloadFailed?.invoke("Error: wrong url format.")
        }
    }

    /**
     * Returns immediately, because the outcome arrives later through the receiver's onReceive.
     */
    private fun downloadHttp(request: WebDownloadRequest) = httpDownloader.enqueue(request)

    private fun downloadData(request: WebDownloadRequest) {
        // download already routes only data URIs here, so this require holds on that path.
        require(request.uri.isData) { "Error: wrong url format." }
        val dataUrl = DataUrl.fromUri(request.uri)
        if (dataUrl == null) {
            request.callback.onDownloadFailed?.invoke("Error: wrong url format.")
            return
        }
        if (!isWithinStorageDirectory(request)) {
            request.callback.onDownloadFailed?.invoke("Error: wrong file name.")
            return
        }
        // Saving runs off the main thread; each call creates a new single-thread executor, shut down
        // once its task is queued so its thread ends after the save, and the result is posted back
        // to the main looper so callbacks always run on the main thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // A null result means the save failed, and the main-thread post below reports it as a
            // failure.
            val uri = fsm.save(dataUrl.data, request.fileName, request.fileStorageContentType, 0)
            handler.post {
                if (uri != null) {
                    request.callback.onDownloadComplete?.invoke(WebFileData(request.fileName, uri))
                } else {
                    request.callback.onDownloadFailed?.invoke("Error: failed to save file.")
                }
            }
        }
        executor.shutdown()
    }

    /**
     * The receiver is registered only while at least one queued download is tracked in requestMap.
     * Registration happens on the first enqueue, and unregistration happens when the last tracked
     * download finishes.
     */
    private val httpDownloader = object : BroadcastReceiver() {
        private val downloadManager =
            ContextCompat.getSystemService(context, DownloadManager::class.java)!!

        /**
         * Maps downloader request ids to downloading requests. Is used in [onReceive] to find out
         * which [WebDownloadRequest] this broadcast is associated with.
         */
        private val requestMap = mutableMapOf<Long, WebDownloadRequest>()

        // Registration must happen before requestMap is filled, because registerSelfIfFirst
        // registers only when the map is still empty. It must also happen before enqueue so a fast
        // completion broadcast is not missed.
        fun enqueue(request: WebDownloadRequest) {
            require(request.uri.isHttp) { "Error: wrong url format." }
            if (!isWithinStorageDirectory(request)) {
                request.callback.onDownloadFailed?.invoke("Error: wrong file name.")
                return
            }
            val uri = createTargetUri(request)
            val downloadRequest = DownloadManager.Request(request.uri)
                .setDestinationUri(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            if (!request.cookiesString.isNullOrEmpty()) {
                // Forwards the page's cookies so the server sees the same session as the browser.
                downloadRequest.addRequestHeader("Cookie", request.cookiesString)
            }
            registerSelfIfFirst()
            val requestId = downloadManager.enqueue(downloadRequest)
            requestMap[requestId] = request
        }

        // Broadcasts for downloads this receiver did not queue are not in requestMap and get no
        // callback. Removing their id is then a no-op.
        override fun onReceive(ctx: Context, intent: Intent?) {
            intent ?: return
            // If the extra is missing, the id is -1, which never matches a tracked request.
            val requestId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val request = requestMap[requestId]
            if (request != null) {
                // A completed broadcast with no downloaded-file URI is treated as a failure, and
                // the reason is read from DownloadManager.
                val uri = downloadManager.getUriForDownloadedFile(requestId)
                if (uri != null) {
                    val file = WebFileData(request.fileName, uri)
                    request.callback.onDownloadComplete?.invoke(file)
                } else {
                    request.callback.onDownloadFailed?.invoke(requestId.getFailureReason())
                }
            }
            // The entry is removed first so that unregisterSelfIfLast sees an empty map after the
            // last tracked download.
            requestMap.remove(requestId)
            unregisterSelfIfLast()
        }

        private fun registerSelfIfFirst() {
            if (requestMap.isEmpty()) {
                ContextCompat.registerReceiver(
                    context,
                    this,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    ContextCompat.RECEIVER_EXPORTED,
                )
            }
        }

        private fun unregisterSelfIfLast() {
            if (requestMap.isEmpty()) {
                context.unregisterReceiver(this)
            }
        }

        // Queries DownloadManager for this id only while its status is failed. A missing row or
        // column yields the unknown-reason text.
        @SuppressLint("Range")
        private fun Long.getFailureReason(): String {
            val query = DownloadManager.Query().apply {
                setFilterById(this@getFailureReason)
                setFilterByStatus(DownloadManager.STATUS_FAILED)
            }
            downloadManager.query(query).use { cursor ->
                if (!cursor.moveToFirst()) return "Error: unknown reason."
                val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                if (columnIndex < 0) return "Error: unknown reason." // column not found
                val reason = cursor.getInt(columnIndex)
                // COLUMN_REASON for a failed download holds either an HTTP status or one of the
                // ERROR_ codes, which start at 1000. A reason of 404 therefore becomes "HTTP
                // status: 404", and ERROR_INSUFFICIENT_SPACE maps to its own text.
                return when {
                    reason < 0 -> "Error: unknown reason."
                    reason < 1000 -> "HTTP status: $reason"
                    reason == DownloadManager.ERROR_FILE_ERROR -> "Error: File error."
                    reason == DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "Error: Unhandled HTTP code."
                    reason == DownloadManager.ERROR_HTTP_DATA_ERROR -> "Error: HTTP data error."
                    reason == DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "Error: Too many redirects."
                    reason == DownloadManager.ERROR_INSUFFICIENT_SPACE -> "Error: Insufficient space."
                    reason == DownloadManager.ERROR_DEVICE_NOT_FOUND -> "Error: Device not found."
                    reason == DownloadManager.ERROR_CANNOT_RESUME -> "Error: Cannot resume."
                    reason == DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "Error: File already exists."
                    else -> "Error: unknown reason."
                }
            }
        }
    }

    /**
     * Uses the same directory lookup as isWithinStorageDirectory, so the destination is the path
     * that was checked.
     */
    private fun createTargetUri(request: WebDownloadRequest): Uri {
        val mediaType = FileUtil.getMediaType(request.fileName)
        val dir = fsm.getStorageDirectory(request.fileStorageContentType, mediaType, 0)
        return Uri.fromFile(File(dir, request.fileName))
    }

    /**
     * Compares canonical paths so that ".." segments and symbolic links are resolved. "docs/a.pdf"
     * passes. "../a.pdf" resolves outside the base and fails. An empty name or "." resolves to the
     * base itself and also fails.
     */
    private fun isWithinStorageDirectory(request: WebDownloadRequest): Boolean {
        val mediaType = FileUtil.getMediaType(request.fileName)
        val dir = fsm.getStorageDirectory(request.fileStorageContentType, mediaType, 0)
        val base = File(dir, ".").canonicalFile
        val target = File(dir, request.fileName).canonicalFile
        return target != base && target.toPath().startsWith(base.toPath())
    }

    companion object {
        /**
         * Scheme checks are exact string matches, so a null scheme is neither http nor data.
         */
        private val Uri.isHttp: Boolean get() = scheme == "http" || scheme == "https"
        private val Uri.isData: Boolean get() = scheme == "data"
    }
}
