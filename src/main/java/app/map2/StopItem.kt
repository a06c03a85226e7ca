/*
 * Wraps a Stop so that two items are equal when their stops' ids are equal. hashCode casts the
 * id's underlying value to String, so it throws for any other type.
 */
package app.map2

import pellerex.transportapi.domain.Stop

class StopItem(val stop: Stop) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StopItem

        return stop.id == other.stop.id
    }

    override fun hashCode(): Int {
        return (stop.id.underlyingValue as String).hashCode()
    }

}
