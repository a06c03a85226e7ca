/*
 * Threshold, named in meters, that DefaultMapStart uses to flag a coordinate as far from its
 * start.
 */
package app.modeconfig

const val significantDistanceMeters = 200000
