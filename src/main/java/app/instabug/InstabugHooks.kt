/*
 * Declares activate, deactivate and reset operations plus an isEnabled query, with no behaviour of
 * its own.
 */
package app.instabug

interface InstabugHooks {
    fun activate()
    fun deactivate()
    fun reset()
    fun isEnabled(): Boolean
}
