/*
 * Sets up the Instabug SDK from app resources and a set of overridable settings. configure()
 * builds the SDK with the key and invocation events, then applies the colour and the report
 * settings read from the getters. By default those getters turn off invocation events, view
 * hierarchy capture and all attachment types. identifyUser names the user by device id and starts
 * an attribute sync whose failure is only logged. The key, isEnabled and the main calls are final,
 * so subclasses can change only the report settings.
 */
package app.instabug

import android.app.Application
import android.util.Log
import androidx.core.content.ContextCompat
import app.network.attributes.UserAttributesSyncManager
import com.instabug.bug.BugReporting
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.invocation.InstabugInvocationEvent
import com.pellerex.algoa.R
import pellerex.transportapi.DeviceId

abstract class BaseInstabugConfig : InstabugConfig {

    /**
     * The stored application is used both for resource lookups and as the context handed to the
     * SDK.
     */
    constructor(application: Application) {
        this.application = application
    }

    val application: Application

    /**
     * Names the user by the device id, then syncs the user's attributes with the feedback server.
     */
    final override fun identifyUser(deviceId: DeviceId) {
        Instabug.identifyUser(deviceId.underlyingValue, null)
        // Success is ignored and an error is only logged as a warning, so a failed sync never
        // reaches the caller.
        UserAttributesSyncManager.create(application).sync()
            .subscribe({ }, { Log.w(javaClass.simpleName, "user attributes not synced: $it") })
    }

    final override fun show() {
        Instabug.show()
    }

    final override fun getInstabugKey(): String {
        return application.resources.getString(R.string.instabug_key)
    }

    final override fun configure() {
        // The SDK is built first; the colour and report settings below are applied only after it
        // exists.
        Instabug.Builder(application, getInstabugKey())
            .setInvocationEvents(*getInvocationEvents())
            .build()

        Instabug.setPrimaryColor(ContextCompat.getColor(application, R.color.primaryColour))
        BugReporting.setViewHierarchyState(getViewHierarchyState())
        BugReporting.setReportTypes(*getReportTypes())
        BugReporting.setOptions(*getReportOptions())
        // The flags go in this order: screenshot, extra screenshot, gallery image, screen
        // recording. With the defaults all four are false, so no attachments are offered.
        BugReporting.setAttachmentTypesEnabled(
            isScreenshotEnabled(),
            isExtraScreenshotEnabled(),
            isGalleryImageEnabled(),
            isScreenRecordingEnabled()
        )
    }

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

    override fun getReportTypes(): IntArray {
        return intArrayOf(1, 0, 2)
    }

    final override fun isEnabled(): Boolean {
        return application.resources.getBoolean(R.bool.instabug_enabled)
    }
}
