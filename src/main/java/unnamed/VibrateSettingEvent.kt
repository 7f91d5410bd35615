/*
 * Posted when the vibration setting changes (SettingFragment); MainActivity reads it again.
 */
package unnamed

class VibrateSettingEvent
