/*
 * Component operators return the width and height of integer Size and floating-point SizeF, so
 * both can be destructured with width first.
 */
package app.compat.util

import android.os.Build
import android.util.Size
import android.util.SizeF
import androidx.annotation.RequiresApi

/**
 * Kotlin destructuring adapter.
 * With usage: val (width, height) = size
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
operator fun Size.component1() = width
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
operator fun Size.component2() = height

/**
 * SizeF components return Float, unlike the Int components of Size.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
operator fun SizeF.component1() = width
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
operator fun SizeF.component2() = height
