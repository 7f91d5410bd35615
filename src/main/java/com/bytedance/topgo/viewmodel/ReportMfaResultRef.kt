/*
 * Sends an MFA result to StateMarkers.report under the "dpop_mfa_result" key, using parameters
 * built by DpopReporter.buildDpopParams.
 */
package com.bytedance.topgo.viewmodel

import unnamed.StateMarkers
import unnamed.DpopKeySnapshot
import unnamed.DpopRegistrationNotice
import unnamed.DpopReporter

private class ReportMfaResultRef : (Boolean, String, DpopRegistrationNotice, DpopKeySnapshot?) -> Unit {
    override fun invoke(result: Boolean, message: String, notice: DpopRegistrationNotice, snapshot: DpopKeySnapshot?) {
        // runCatching swallows any exception from building or sending the report, so reporting
        // never fails the caller.
        runCatching {
            StateMarkers.report(
                "dpop_mfa_result",
                DpopReporter.buildDpopParams(result, message, notice, snapshot) as Map<String, *>,
                null,
            )
        }
    }
}
