/*
 * Lets a Kotlin lambda serve as SwipyRefreshLayout's refresh listener by passing the swipe
 * direction of each refresh to it.
 */
package app.timetables

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

class RefreshCallbackAdapter : SwipyRefreshLayout.OnRefreshListener {

    private val callback: (SwipyRefreshLayoutDirection) -> Unit

    constructor(callback: (SwipyRefreshLayoutDirection) -> Unit) : super() {
        this.callback = callback
    }

    override fun onRefresh(direction: SwipyRefreshLayoutDirection) {
        callback(direction)
    }

}
