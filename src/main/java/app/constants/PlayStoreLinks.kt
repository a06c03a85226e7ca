/*
 * Holds the Play Store details-page URL prefix, to which an app id is appended.
 */
package app.constants

object PlayStoreLinks {
    const val playStoreUrl = "http://play.google.com/store/apps/details?id="
}
