/*
 * Holds the interval, in milliseconds, used to throttle location updates.
 */
package app.location2

object LocationConstants {

    const val INTERVAL_MS = 1000
}
