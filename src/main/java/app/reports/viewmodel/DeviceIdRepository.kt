/*
 * Loads a DeviceId from DeviceIdProvider on a worker thread, caches it under dataLock and delivers
 * it both as LiveData and through listener callbacks. Reading deviceId starts a fetch when nothing
 * is cached. fetchDeviceId either answers from the cache or starts the load, which stores the
 * value, posts it to the LiveData and then calls the listener on the main thread.
 */
package app.reports.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import app.journey.DistinctLiveData
import pellerex.transportapi.DeviceId
import pellerex.transportapi.providers.DeviceIdProvider

class DeviceIdRepository private constructor(private val application: Application) {

    /**
     * The worker thread writes this and callers read it, so every access holds dataLock.
     */
    private var backingDeviceId: DeviceId? = null
    private val dataLock = Any()

    private val callbackHandler = Handler(Looper.getMainLooper())
    private val deviceIdLiveData = DistinctLiveData<DeviceId>()

    private class NoOpDeviceIdListener : DeviceIdListener {
        override fun onDeviceIdLoaded(deviceId: DeviceId) {}
    }

    interface DeviceIdListener {
        fun onDeviceIdLoaded(deviceId: DeviceId)
    }

    /**
     * Starts loading the device id if it has not been loaded yet.
     */
    val deviceId: LiveData<DeviceId>
        get() {
            val noDeviceId = synchronized(dataLock) { backingDeviceId == null }
            if (noDeviceId) {
                fetchDeviceId(NoOpDeviceIdListener())
            }

            return deviceIdLiveData
        }

    fun fetchDeviceId(listener: DeviceIdListener) {
        val cachedDeviceId: DeviceId? = synchronized(dataLock) { backingDeviceId }

        // A cached id reaches the listener synchronously on the caller's thread, not through
        // callbackHandler.
        if (cachedDeviceId != null) {
            listener.onDeviceIdLoaded(cachedDeviceId)
            return
        }

        val provider = DeviceIdProvider(application)
        val thread = Thread {
            // blockingGet waits on this worker thread until the provider's Single emits, which
            // keeps the caller's thread free.
            val newDeviceId = provider.asSingle().blockingGet()
            synchronized(dataLock) {
                backingDeviceId = newDeviceId
            }

            deviceIdLiveData.postValue(newDeviceId)

            // The listener callback runs on the main looper, queued after the LiveData post.
            callbackHandler.post {
                listener.onDeviceIdLoaded(newDeviceId)
            }
        }

        thread.start()
    }

    companion object {
        private lateinit var instance: DeviceIdRepository

        @JvmStatic
        fun getInstance(application: Application): DeviceIdRepository {
            if (::instance.isInitialized) {
                return instance
            }

            instance = DeviceIdRepository(application)

            return instance
        }
    }
}
