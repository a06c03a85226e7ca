/*
 * Extension functions convert numbers and strings to half-precision Half values through
 * Half.valueOf, usable only from API 26.
 */
package app.compat.util

import android.os.Build
import android.util.Half
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.O)
inline fun Double.toHalf(): Half = Half.valueOf(this.toFloat())
/**
 * The short is taken as raw half-precision bits, not converted numerically.
 */
@RequiresApi(Build.VERSION_CODES.O)
inline fun Short.toHalf(): Half = Half.valueOf(this)
@RequiresApi(Build.VERSION_CODES.O)
inline fun Float.toHalf(): Half = Half.valueOf(this)
@RequiresApi(Build.VERSION_CODES.O)
inline fun String.toHalf(): Half = Half.valueOf(this)
