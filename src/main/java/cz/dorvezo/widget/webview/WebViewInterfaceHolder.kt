package cz.dorvezo.widget.webview

import android.webkit.WebView
import android.webkit.WebViewClient

import cz.dorvezo.browser.WebViewClientWrapper
import cz.dorvezo.browser.WebViewLogProvider

/**
 * Interface holder
 *
 * This class serves as the abstraction layer for multiple ones that need be added
 * into one WebViewClient.
 */
class WebViewInterfaceHolder(vararg wrappers: WebViewClientWrapper) {
    /**
     * This is the base client at the end of the chain. It stays a plain WebViewClient until
     * replaceParentClient is called.
     */
    private var webViewClient = WebViewClient()

    private val interfaces = mutableListOf<WebViewClientWrapper>()

    init {
        wrappers.forEach(this::registerInterface)
    }

    /**
     * Each new wrapper takes the previously added one as its parent. With wrappers A, B, C, the
     * parents are C to B, B to A, and A to the base client.
     */
    private fun registerInterface(webViewClientInterface: WebViewClientWrapper) {
        if (this.interfaces.isEmpty()) {
            // set parent client
            webViewClientInterface.replaceParentClient(webViewClient)
        } else {
            // set last interface as parent
            webViewClientInterface.replaceParentClient(this.interfaces.last())
        }

        this.interfaces.add(webViewClientInterface)
    }

    /**
     * Adds all JS interfaces into provided view
     */
    fun injectInterfaces(webView: WebView) {
        interfaces.forEach {
            LOG.info("Injecting JS interface ${it.interfaceName}")
            // Each wrapper is exposed to page scripts under its own interfaceName. Two wrappers
            // with the same name would replace each other.
            webView.addJavascriptInterface(it, it.interfaceName)
        }
    }

    /**
     * Removes all JS interfaces from provided view
     */
    fun removeInterfaces(webView: WebView) {
        interfaces.forEach {
            LOG.info("Removing JS interface ${it.interfaceName}")
            webView.removeJavascriptInterface(it.interfaceName)
        }
    }

    /**
     * Gets first WebViewClient that is defined to handle all events
     */
    fun getMainWebViewClient(): WebViewClient = if (interfaces.isEmpty()) {
        webViewClient
    } else {
        // The last registered wrapper heads the chain down to the base client.
        interfaces.last()
    }

    /**
     * Replaces WebViewClient that handles all the WebView events
     */
    fun replaceParentClient(webViewClient: WebViewClient) {
        this.webViewClient = webViewClient

        if (interfaces.isNotEmpty()) {
            // Only the first wrapper points at the base client. The later ones keep their links to
            // earlier wrappers, so only this link needs updating.
            interfaces.first().replaceParentClient(webViewClient)
        }
    }

    private companion object {
        private val LOG = WebViewLogProvider.createLog(WebViewInterfaceHolder::class.java)
    }
}
