/*
 * Holds an app's name, its icon resources and its colours as plain values.
 */
package app.info

data class AppInfo(val appName: String, val icon: Int,
                   val smallIcon: Int,
                   val headerIcon: Int,
                   val appColor: Int,
                   val expandButtonColor: Int)
