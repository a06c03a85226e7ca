package app.journey

import androidx.core.util.Preconditions
import androidx.lifecycle.MutableLiveData
import com.google.common.base.Optional

/**
 * Just like a [MutableLiveData] of [Optional], except that a value is immediately
 * replaced with [Optional.absent], so that if you call [setValue] twice with the same input,
 * you'll still get notified the second time.
 */
class DistinctOptionalLiveData<T> : MutableLiveData<Optional<T>>() {
  override fun setValue(t: Optional<T>) {
    Preconditions.checkNotNull(t)
    checkAndSetValue(t)
    // Resetting to absent makes the next identical value differ from the current one, so it is
    // emitted again.
    checkAndSetValue(Optional.absent())
  }

  private fun checkAndSetValue(nullable: Optional<T>) {
    // Equal values are skipped, so repeated absents notify once.
    if (nullable != value) {
      super.setValue(nullable)
    }
  }
}
