/*
 * Supplies the fixed version 1.6.0, which Version.CURRENT uses.
 */
package app.version

fun defaultVersion(): Version {
    return Version(1, 6, 0)
}
