/*
 * Exports the OTP accounts the user added to another phone's authenticator. The screen lists the
 * stored otpauth URLs (the custom OTP preference); the export button turns the chosen ones, each
 * through the app's OTP URL encoder (OtpUrlParser), into one OTPMigrationBean payload and shows
 * the otpauth-migration://offline?data=... link as a QR code.
 */
package com.bytedance.topgo.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.topgo.activity.adapter.OTPMigrationAdapter
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.protobuf.OTPMigrationBean
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.volcengine.corplink.R
import unnamed.OtpConfigStore
import unnamed.OtpMigrationBinding
import unnamed.OtpUrlParser
import unnamed.ToastUtils

class OTPMigrationActivity : BaseActivity() {
    lateinit var mBinding: OtpMigrationBinding
    lateinit var mAdapter: OTPMigrationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = OtpMigrationBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        setToolbar(getString(R.string.otp_migration_title), false)
        @Suppress("UNCHECKED_CAST")
        val urls = OtpConfigStore().getOtpUrlList() as List<String>
        mAdapter = OTPMigrationAdapter(urls)
        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mBinding.recyclerView.adapter = mAdapter
        mBinding.exportButton.setOnClickListener { onViewClicked(this, it) }
    }

    /** The export link of the chosen accounts, or null when none is chosen. */
    fun exportLink(): String? {
        val urls = mAdapter.selectedUrls()
        if (urls.isEmpty()) return null
        val payload = OTPMigrationBean.Payload.newBuilder()
            .addAllOtpParameters(urls.map { OtpUrlParser.parseOtpUrl(it) })
            .setVersion(1)
            .setBatchSize(1)
            .setBatchIndex(0)
            .build()
        // Standard Base64 without padding or line breaks, as the import side decodes it.
        val data = Base64.encodeToString(payload.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP)
        return "otpauth-migration://offline?data=" + Uri.encode(data)
    }

    private fun showExportCode() {
        val link = exportLink()
        if (link == null) {
            ToastUtils.show(R.string.otp_migration_none_selected)
            return
        }
        val size = resources.getDimensionPixelSize(R.dimen.otp_migration_qr_size)
        val matrix = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
        mBinding.qrImage.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888))
        mBinding.qrImage.visibility = View.VISIBLE
    }

    companion object {
        @JvmStatic
        fun onViewClicked(activity: OTPMigrationActivity, view: View) {
            if (view.id == R.id.btn_otp_migration_export) {
                activity.showExportCode()
            }
        }
    }
}
