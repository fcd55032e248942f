/*
 * Reports whether the app's installer package is one of two Play Store package names. The answer
 * from the first call is cached in the object and returned for the rest of the process.
 */
package app.core

import android.content.Context
import services.InstallSource

object InstallerChecker : InstallSource {
    private var cachedResult: Boolean? = null
    override fun isInstalledFromPlayStore(context: Context): Boolean {
        return cachedResult ?: run {
            val installers = listOf("com.android.vending", "com.google.android.feedback")
            val installSource = context.packageManager.getInstallerPackageName(context.packageName)
            (installSource != null && installers.contains(installSource)).also {
                cachedResult = it
            }
        }
    }
}
