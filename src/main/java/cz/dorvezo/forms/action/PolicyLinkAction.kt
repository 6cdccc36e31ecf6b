/*
 * Gives form actions a shared way to open a privacy policy link in another app. openUrl shows a
 * long toast for a null or empty URL and otherwise hands it to doOpenUrl. That builds an
 * ACTION_VIEW intent and starts it only if some activity resolves it; if none does, it logs and
 * toasts the URL. defaultAddress reads the link from whitelabel resources.
 */
package cz.dorvezo.forms.action

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Json
import cz.dorvezo.ali.Log
import cz.dorvezo.cloudsoftphone.whitelabel.schema.WhitelabelSchema
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.util.ToastUtil
import cz.dorvezo.util.WhitelabelUtil

abstract class PolicyLinkAction(dict: Json.Dict) : Action(dict) {

	companion object {
		private val LOG: Log = createLog(PolicyLinkAction::class.java)
	}

	protected fun openUrl(url: String?) {
		if (url == null || TextUtils.isEmpty(url)) {
			ToastUtil.longToast(R.string.privacy_policy_unavailable)
			return
		}

		doOpenUrl(url)
	}

	private fun doOpenUrl(url: String) {
		LOG.info("Opening privacy policy url: $url")
		val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
		// Checking for a resolving activity first avoids the ActivityNotFoundException that
		// startActivity would throw.
		val componentName = intent.resolveActivity(AndroidUtil.getContext().packageManager)
		if (componentName != null) {
			AndroidUtil.getContext().startActivity(intent)
		} else {
			LOG.error("No application can open URL: $url")
			ToastUtil.shortToast(AndroidUtil.getResources().getString(R.string.forms_action_link_unhandled, url))
		}
	}

	/**
	 * Subclasses may override this; the whitelabel lookup is given null as its default.
	 */
	protected open val defaultAddress: String?
		get() = WhitelabelUtil.getResValue(AndroidUtil.getContext(), WhitelabelSchema.privacyPolicyLink, null)

}
