/*
 * A scanned OTP code for the home page to add: action "otp_add" with an otpauth:// url as content,
 * or "otp_migration" with an otpauth-migration:// link (posted on the EventBus by the scanner).
 */
package unnamed

data class OtpAddEvent(val content: String?, val action: String?)
