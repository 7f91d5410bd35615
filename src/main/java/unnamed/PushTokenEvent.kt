/*
 * Sticky EventBus event: the system push channel handed a device token; MainActivity reports it
 * through the device view model.
 */
package unnamed

class PushTokenEvent(@JvmField val token: String)
