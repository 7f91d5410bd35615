/*
 * EventBus event: ClearSessionAction cleared the stored session (after a disaster-tolerance domain
 * switch); MainActivity reloads the home data on it.
 */
package unnamed

class SessionClearedEvent
