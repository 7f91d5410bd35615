/*
 * Sign-in by scanning the QR code a signed-in PC shows: the button opens the scanner (from_page
 * login_by_scan_pc), which goes on with the PC's sign-in.
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R
import unnamed.ClickHandler3

class LoginV2ScanPCFragment : LoginV2BaseFragment() {
    override val factoryKind = 28

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_v2_scan_pc, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LoadingButton>(R.id.login_btn_scan).setOnButtonClicked(ClickHandler3(this, 28))
    }
}
