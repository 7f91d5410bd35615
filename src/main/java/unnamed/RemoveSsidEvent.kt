/*
 * Sticky EventBus event: the employee Wi-Fi networks listed in the cached setting's removeSsidList
 * are to be removed from the device (MainActivity does it).
 */
package unnamed

class RemoveSsidEvent
