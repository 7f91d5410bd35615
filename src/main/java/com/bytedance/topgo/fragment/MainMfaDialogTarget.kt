/*
 * Which MFA dialog the main screen shows: the plain OTP prompt (OTPVerifyDialogFragment without a
 * VPN request), the VPN connection prompt (the same dialog with one), the device-key (DPoP)
 * prompt, or none. MainActivity.renderConnectionMfa compares the shown one with the wanted one.
 */
package com.bytedance.topgo.fragment

enum class MainMfaDialogTarget {
    NONE,
    OTP,
    VPN,
    DPOP
}
