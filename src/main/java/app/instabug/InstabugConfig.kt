/*
 * Contract for the feedback SDK setup: the calls configure, identifyUser, show and isEnabled, plus
 * the getters whose values configure() passes into the SDK in BaseInstabugConfig.
 */
package app.instabug

import com.instabug.library.Feature
import com.instabug.library.invocation.InstabugInvocationEvent
import pellerex.transportapi.DeviceId

interface InstabugConfig {

    fun identifyUser(deviceId: DeviceId)

    fun configure()

    fun isEnabled(): Boolean

    fun show()

    fun getInstabugKey(): String

    fun getViewHierarchyState(): Feature.State

    fun getReportTypes(): IntArray

    fun getInvocationEvents(): Array<InstabugInvocationEvent>

    fun getReportOptions(): IntArray

    fun isScreenshotEnabled(): Boolean

    fun isExtraScreenshotEnabled(): Boolean

    fun isGalleryImageEnabled(): Boolean

    fun isScreenRecordingEnabled(): Boolean
}
