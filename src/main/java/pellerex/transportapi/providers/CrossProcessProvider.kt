/*
 * Shared-preferences file name and key under which the provider stores the device ID.
 */
package pellerex.transportapi.providers

internal const val SHARED_PREFERENCES_FILE_NAME = "pellerex.transportapi.provider.sharedpreferences"
internal const val KEY_DEVICE_ID = "pellerex.transportapi.provider.deviceid"
