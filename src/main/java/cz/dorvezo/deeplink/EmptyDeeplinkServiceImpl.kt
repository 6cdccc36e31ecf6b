/*
 * Implements DeeplinkService as a no-op. It reports no supported schemes, resolves no URI and
 * handles no intent, returning empty collections, an empty Optional, a blank Intent, null or
 * false.
 */
package cz.dorvezo.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import cz.dorvezo.deeplink.entity.SupportedScheme
import cz.dorvezo.startup.ApplicationServices
import java.util.Optional

class EmptyDeeplinkServiceImpl : ApplicationServices.ServiceImpl(), DeeplinkService {
  override fun getSupportedSchemes(): MutableMap<SupportedScheme.Type, Set<SupportedScheme>> {
    // A new map is built on each call, so changes made by a caller are not kept.
    return mutableMapOf()
  }

  override fun getSupportedSchemes(type: SupportedScheme.Type?): Set<SupportedScheme> {
    return mutableSetOf()
  }

  override fun tryResolveUri(uri: Uri?): Optional<SupportedScheme> {
    return Optional.empty()
  }

  override fun getDeeplinkIntent(uri: Uri?): Intent {
    // The Intent has no action, data or component.
    return Intent()
  }

  override fun getAnySupportedScheme(type: SupportedScheme.Type?): SupportedScheme? {
    return null
  }

  override fun tryHandleDeeplink(context: Context?, intent: Intent?): Boolean {
    return false
  }
}
