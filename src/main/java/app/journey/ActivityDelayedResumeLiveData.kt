/*
 * Tracks resume state as absent, false or true. onPause cancels any pending resume post and turns
 * true into false, and onResume posts true to the main-looper handler after the shared delay. The
 * overridden setters throw, so only these two methods change the value.
 */
package app.journey

import android.os.Handler
import android.os.Looper
import com.google.common.base.Optional

/**
 * This live data becomes false as soon as the activity pauses, and becomes true only after a
 * delay once the activity resumes.
 */
class ActivityDelayedResumeLiveData : DistinctLiveData<Optional<Boolean>>() {
    companion object {
        private var resumeDelayMillis = 1500L
        fun getResumeDelayMillis() = resumeDelayMillis
    }

    private val handler = Handler(Looper.getMainLooper())

    init {
        // Starts absent, so observers can tell "never resumed" from "paused". onPause leaves an
        // absent value untouched.
        super.setValue(Optional.absent())
    }

    override fun setValue(value: Optional<Boolean>) {
        throw NotImplementedError("Avoid using this method. Use onResume and onPause instead.")
    }

    override fun postValue(value: Optional<Boolean>) {
        throw NotImplementedError("Avoid using this method. Use onResume and onPause instead.")
    }

    private fun containsTrue(value: Optional<Boolean>?): Boolean {
        return value != null && value.isPresent && value.get()
    }

    private fun setValueIdempotent(value: Optional<Boolean>) {
        if (value != getValue()) {
            super.setValue(value)
        }
    }

    fun onPause() {
        // With the 1500 ms delay, a pause 1000 ms after resume cancels the post, so true never
        // appears.
        handler.removeCallbacksAndMessages(null)
        if (containsTrue(value)) {
            setValueIdempotent(Optional.of(false))
        }
    }

    fun onResume() {
        handler.postDelayed({
            setValueIdempotent(Optional.of(true))
        }, getResumeDelayMillis())
    }

}
