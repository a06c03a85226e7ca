/*
 * Pairs the latest device id with the latest value of a second source. A pair is emitted only once
 * both sources hold a non-null value; after that, each emission from either source produces a new
 * pair.
 */
package app.journey

import androidx.lifecycle.LiveData
import pellerex.transportapi.DeviceId

class DeviceIdCombinedLiveData<T> : DistinctMediatorLiveData<DeviceIdCombinedLiveData.ResultContainer<T>> {

    data class ResultContainer<T> (
        val deviceId: DeviceId,
        val other: T
    )

    /**
     * Sets the value synchronously, so this must run on the main thread, as LiveData source
     * callbacks do.
     */
    private fun postResult(deviceId: DeviceId, other: T) {
        value = ResultContainer(deviceId, other)

    }

    constructor(deviceIdLiveData: LiveData<DeviceId>, otherLiveData: LiveData<T>) {
        addSource(deviceIdLiveData) { deviceId: DeviceId ->
            val other = otherLiveData.value
            // If the device id arrives first, nothing is emitted until otherLiveData has a value.
            if (other != null) {
                postResult(deviceId, other)
            }
        }

        addSource(otherLiveData) { other ->
            val deviceId = deviceIdLiveData.value
            if(deviceId != null) {
                postResult(deviceId, other)
            }
        }
    }
}
