package app.obrerio

import com.google.common.base.Optional

/**
 * Ensures each new step position is scrolled to at most once.
 */
class StepScrolledToState {
    private var currentPositionOptional: Optional<Int> = Optional.absent()

    private var currentPositionScrolledTo: Boolean = false

    private val shouldScroll: Boolean
        get() = currentPositionOptional.isPresent && !currentPositionScrolledTo

    fun setStepPosition(newPositionOptional: Optional<Int>, result: IScrollToResult) {
        // must only scroll if new
        // must only allow scrolling once

        // handle a new position
        if (currentPositionOptional != newPositionOptional) {
            // if old value and new value are the same, then the user already handled scrolling
            currentPositionScrolledTo = if (currentPositionOptional.isPresent && newPositionOptional.isPresent) {
                currentPositionOptional.get() == newPositionOptional.get()
            } else {
                false
            }

            currentPositionOptional = newPositionOptional
        }

        // in all cases, if we can still scroll, ask the user if they did so yet
        if (shouldScroll) {
            // Asks again on every call until the result reports the scroll was done. An absent
            // position is never asked about.
            currentPositionScrolledTo = result.shouldScrollTo(currentPositionOptional.get())
        }
    }

    interface IScrollToResult {
        fun shouldScrollTo(position: Int): Boolean
    }
}
