/*
 * Maps a string resource id to its text in lower case, used as an (Int) -> CharSequence function.
 */
package cz.dorvezo.dialog

import android.content.Context

private class PermissionLabelMapper(private val context: Context) : (Int) -> CharSequence {
    override fun invoke(resId: Int): CharSequence = context.getString(resId).lowercase()
}
