/*
 * Handles WebView downloads. PDFs open in an in-app PdfViewer, and every other MIME type is handed
 * to onDownloadStartCoroutine on the main scope, along with this downloader. The download path
 * goes through downloadWebFile, which asks for storage permission where needed. It then builds a
 * file name from the Content-Disposition header, the URL, or a guess, and attaches the page
 * cookies. Finally it starts WebFileDownloader and reports progress with toasts.
 */
package cz.dorvezo.widget.webview

import android.Manifest
import android.net.Uri
import android.os.Build
import android.util.Size
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebView

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.browser.BlobDownloaderInterface
import cz.dorvezo.browser.WebDownloadRequest
import cz.dorvezo.browser.WebFileDownloader
import cz.dorvezo.gui.R
import cz.dorvezo.libsoftphone.filestorage.FileUtil
import cz.dorvezo.libsoftphone.permission.Permission
import cz.dorvezo.util.ToastUtil
import cz.dorvezo.util.pdf_viewer.PdfViewer
import cz.dorvezo.util.pdf_viewer.PdfViewerInterface

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DorvezoWebViewFileDownloader(internal val webView: WebView, internal val blobDownloaderInterface: BlobDownloaderInterface) :
    DownloadListener {
    private val downloader: WebFileDownloader = WebFileDownloader(webView.context)

    var pdfRenderListener: PdfViewer.OnPdfRenderListener? = null

    private var pdfViewer: PdfViewerInterface? = null

    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        // The viewer from the previous download is released first, so at most one PdfViewer stays
        // alive at a time.
        pdfViewer?.release()

        // This is an exact string match, so a value such as "application/pdf; charset=binary" goes
        // down the download path instead.
        if (MIME_PDF == mimetype) {
            // pdfRenderListener is read only at this moment, so changing it later does not affect
            // a viewer that already exists. The listener is set before loadPdf so that render
            // callbacks are not missed.
            pdfViewer = PdfViewer.create(webView, Size(AndroidUtil.getScreenWidth(), AndroidUtil.getScreenHeight()), null)
                .also {
                    it.setListener(pdfRenderListener)
                }
                .also {
                    it.loadPdf(url)
                }
        } else {
            MainScope().launch {
                onDownloadStartCoroutine(
                    downloadUrl = url,
                    fileDownloader = this@DorvezoWebViewFileDownloader,
                    mimeType = mimetype,
                    contentDisposition = contentDisposition,
                )
            }
        }
    }

    internal fun downloadWebFile(url: String, dataUri: Uri, contentDisposition: String, mimeType: String) {
        // Below Android Q, saving requires WRITE_EXTERNAL_STORAGE. If the user denies it, nothing
        // is downloaded and no toast is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Permission.fromStrings(Manifest.permission.WRITE_EXTERNAL_STORAGE).request { result ->
                if (result.allGranted()) {
                    downloadFileUsingWebDownloader(url, dataUri, contentDisposition, mimeType)
                }
            }
        } else {
            downloadFileUsingWebDownloader(url, dataUri, contentDisposition, mimeType)
        }
    }

    private fun downloadFileUsingWebDownloader(
        url: String,
        dataUri: Uri,
        contentDisposition: String,
        mimetype: String
    ) {
        val fileName: String = createFileName(url, contentDisposition, mimetype)

        val downloadRequest = WebDownloadRequest.builder(dataUri, fileName)
            .onDownloadComplete { file ->
                ToastUtil.longToast(R.string.file_downloaded_message, file.fileName)
            }
            .onDownloadFailed { errorMessage ->
                ToastUtil.longToast(R.string.error_downloading_file_1, errorMessage)
            }
        // Cookies are looked up for the page URL rather than for dataUri, so the download carries
        // the browser session. getCookie returns null when there are no cookies, and then none are
        // set.
        val cookie = CookieManager.getInstance().getCookie(url)
        cookie?.let(downloadRequest::setCookieString)

        downloader.download(downloadRequest.build())
        // This toast appears as soon as the request is queued. The completion or failure toast
        // comes later from the callbacks.
        ToastUtil.longToast(R.string.downloading_file, fileName)
    }

    private fun createFileName(
        downloadUrl: String,
        contentDisposition: String,
        mimetype: String
    ): String {
        // Use the first "filename=" part of the Content-Disposition header, if any
        var fileName: String? = ""
        // For 'attachment; filename="r.pdf"', the trimmed part 'filename="r.pdf"' matches. A
        // 'filename*=' part does not match, because it lacks the '=' right after 'filename'.
        for (sub in contentDisposition.split(";".toRegex()).dropLastWhile { it.isEmpty() }) {
            val trimmed = sub.trim { it <= ' ' }
            if (trimmed.startsWith("filename=")) {
                // The value is all the text after the first '='; for 'filename="a=b.txt"' it is
                // '"a=b.txt"'.
                fileName = trimmed.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.getOrNull(1)
                break
            }
        }

        // A data: URL has no meaningful path. So only the header name or the untitled fallback is
        // used, and surrounding quotes are not stripped on this path.
        if (URLUtil.isDataUrl(downloadUrl)) {
            return when {
                fileName.isNullOrEmpty() ->
                    FileUtil.parseFileName(webView.context.getString(R.string.untitled_file_name), mimetype)
                else -> fileName
            }
        }

        if (fileName.isNullOrEmpty()) {
            fileName = Uri.parse(downloadUrl).lastPathSegment
        }
        if (fileName.isNullOrEmpty()) {
            fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, mimetype)
        }
        if (fileName == null) {
            return FileUtil.parseFileName(webView.context.getString(R.string.untitled_file_name), mimetype)
        }

        // Removes one leading and one trailing double quote, so '"a=b.txt"' becomes 'a=b.txt'.
        return fileName.replace("^\"|\"$".toRegex(), "")
    }

    private companion object {
        private const val MIME_PDF = "application/pdf"

        private const val BLOB_FILE_PREFIX = "blob:"
    }
}
