/*
 * Posted after a second factor bound the device key: the home screen refreshes its VPN list.
 */
package unnamed

class MfaVerifiedEvent
