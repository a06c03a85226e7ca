/*
 * Wraps a symbol layer id string and rejects an empty id at construction with
 * IllegalArgumentException.
 */
package app.map2

import android.text.TextUtils
import androidx.core.util.Preconditions

internal data class SymbolLayerId(val symbolLayerId: String) {

    init {
        Preconditions.checkArgument(!TextUtils.isEmpty(symbolLayerId))
    }
}
