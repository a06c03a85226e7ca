/*
 * Keeps every base default except the report types, which here drop the last of the base's three
 * values. That gives intArrayOf(1, 0) where the base gives intArrayOf(1, 0, 2).
 */
package app.instabug

import android.app.Application
import com.instabug.library.Feature
import com.instabug.library.invocation.InstabugInvocationEvent

class DefaultInstabugConfig : BaseInstabugConfig {
    constructor(application: Application) : super(application)

    override fun getReportTypes(): IntArray {
        return intArrayOf(1, 0)
    }

    /**
     * These overrides return the same values as the base. Changing a default in BaseInstabugConfig
     * therefore leaves this class unchanged for these settings.
     */
    override fun getInvocationEvents(): Array<InstabugInvocationEvent> {
        return arrayOf(InstabugInvocationEvent.NONE)
    }

    override fun getReportOptions(): IntArray {
        return intArrayOf(2, 8)
    }

    override fun isScreenshotEnabled(): Boolean {
        return false
    }

    override fun isExtraScreenshotEnabled(): Boolean {
        return false
    }

    override fun isGalleryImageEnabled(): Boolean {
        return false
    }

    override fun isScreenRecordingEnabled(): Boolean {
        return false
    }

    override fun getViewHierarchyState(): Feature.State {
        return Feature.State.DISABLED
    }
}
