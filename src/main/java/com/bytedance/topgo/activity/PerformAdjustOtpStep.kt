/*
 * Brings the OTP repository in line with the OTP preferences stored for MainActivity.
 */
package com.bytedance.topgo.activity

import android.text.TextUtils
import unnamed.OtpDbHelper
import unnamed.SdkUtils

// Saves the local OTP when none is stored and re-saves the custom OTP URLs missing from the database
internal fun MainActivity.performAdjustOtpStep() {
    val otpRepository = OtpDbHelper.getInstance()
    if (TextUtils.isEmpty(otpRepository.getLocalOtp())) {
        MainActivity.SaveOtp.saveLocalOtp { }
    }
    val otpSp = mOtpSp
    val customOtpCount = otpSp.store.decodeInt(otpSp.countKey, 0)
    val configCount: Int = otpRepository.getOtpCount()
    SdkUtils.logInfo(TAG, "performAdjustOtp customOtpCount = $customOtpCount countFromDb = $configCount")
    // For example, customOtpCount 3 and configCount 1 save all three URLs again with indexes 0, 1
    // and 2. Equal or higher database counts save nothing.
    if (configCount < customOtpCount) {
        val customOtpUrlList = mOtpSp.getOtpUrlList()
        val listSize = customOtpUrlList.size
        for (i in 0 until listSize) {
            mViewModel.saveCustomOtpUrl(customOtpUrlList[i], i)
        }
    }
}
