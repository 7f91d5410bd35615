/*
 * The home screen's OTP card: the stored accounts (refreshOtpList reads them through
 * OtpListLambda off the main thread), each with its code hidden until shown. The eye shows every
 * code and a countdown to the next change; tapping a hidden account shows its code, tapping a shown
 * one copies it. Codes are redrawn each second while any is shown; resetTimer stops that. The
 * host listens to the more button (with whether accounts the user added exist, for the edit and
 * export entries of its sheet), to delete clicks in edit mode, and to shows that need
 * verification first: while the OTP preference asks for it (otp_need_verify), a show goes to that
 * listener instead, and onOtpVerified shows the codes once the host has verified the user.
 */
package com.bytedance.topgo.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.topgo.activity.adapter.HomeOtpAdapter
import com.bytedance.topgo.bean.OTPBean
import com.volcengine.corplink.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ClipboardUtils
import unnamed.DensityUtils
import unnamed.HomeOtpLayoutBinding
import unnamed.OtpDbHelper
import unnamed.OtpGenerator
import unnamed.OtpConfigStore
import unnamed.OtpListLambda
import unnamed.ToastUtils
import unnamed.ValueCallback

class HomeOtpLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    val mBinding: HomeOtpLayoutBinding = HomeOtpLayoutBinding.inflate(LayoutInflater.from(context), this)
    val mAdapter = HomeOtpAdapter(this)
    var otpList = ArrayList<OTPBean>()
    var showOtp = false
    var editMode = false
        private set
    private var accounts: Map<Int, OtpDbHelper.Account> = emptyMap()
    private val otpStore by lazy { OtpConfigStore() }
    private var verified = false
    private var moreClickListener: ValueCallback<Boolean>? = null
    private var deleteClickListener: ValueCallback<OTPBean>? = null
    private var needVerifyListener: ValueCallback<OTPBean?>? = null
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            tick()
            handler.postDelayed(this, 1000)
        }
    }

    /** The smallest display order stored; scanned accounts are put before it. */
    val minOtpOrder: Int
        get() = accounts.values.minOfOrNull { it.order } ?: 0

    init {
        val padding = DensityUtils.dp2px(context, 16)
        setPadding(padding, padding, padding, padding)
        setBackgroundResource(R.drawable.bg_otp_card)
        mBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        mBinding.recyclerView.adapter = mAdapter
        mBinding.statusIcon.setOnClickListener { showAllOtp() }
        mBinding.moreIcon.setOnClickListener {
            moreClickListener?.onResult(otpList.any { it.type == OtpDbHelper.TYPE_CUSTOM })
        }
    }

    fun setOnMoreClickListener(listener: ValueCallback<Boolean>?) {
        moreClickListener = listener
    }

    fun setOnDeleteClickListener(listener: ValueCallback<OTPBean>?) {
        deleteClickListener = listener
    }

    fun setOnNeedVerifyListener(listener: ValueCallback<OTPBean?>?) {
        needVerifyListener = listener
    }

    /** Reads the accounts again; an account keeps its shown state across the refresh. */
    suspend fun refreshOtpList() {
        val list = withContext(Dispatchers.IO) { OtpListLambda()(this) }
        accounts = withContext(Dispatchers.IO) { OtpDbHelper.getInstance().getAccounts().associateBy { it.id } }
        val shown = otpList.filter { it.otpShow }.map { it.id }.toSet()
        for (bean in list) {
            bean.otpShow = showOtp || bean.id in shown
        }
        otpList = list
        mAdapter.updateData(otpList, showOtp)
        if (otpList.any { it.otpShow }) startTimer()
    }

    /** The account's current code on the server's clock, or null when its secret is unusable. */
    fun codeOf(bean: OTPBean): String? {
        val account = accounts[bean.id] ?: return null
        return try {
            OtpGenerator.code(account, OtpGenerator.now())
        } catch (e: Exception) {
            null
        }
    }

    fun setEditMode(edit: Boolean) {
        editMode = edit
        mAdapter.editMode = edit
        mAdapter.updateData(otpList, showOtp)
    }

    private fun needVerify(): Boolean = !verified && otpStore.store.decodeBool(otpStore.needVerifyKey, false)

    /** The host verified the user: the codes are shown. */
    fun onOtpVerified() {
        verified = true
        showAllOtp()
    }

    /** Shows every code with the countdown. */
    fun showAllOtp() {
        if (needVerify()) {
            needVerifyListener?.onResult(null)
            return
        }
        showOtp = true
        for (bean in otpList) {
            bean.otpShow = true
        }
        mBinding.statusIcon.visibility = View.GONE
        mBinding.statusText.visibility = View.VISIBLE
        mAdapter.updateData(otpList, showOtp)
        startTimer()
    }

    fun onItemClick(bean: OTPBean, delete: Boolean) {
        if (delete) {
            deleteClickListener?.onResult(bean)
        } else if (!showOtp && !bean.otpShow) {
            if (needVerify()) {
                needVerifyListener?.onResult(bean)
                return
            }
            bean.otpShow = true
            mAdapter.updateData(otpList, showOtp)
            startTimer()
        } else {
            val code = codeOf(bean) ?: return
            ClipboardUtils.copyText(code)
            ToastUtils.show(R.string.home_otp_copied)
        }
    }

    private fun startTimer() {
        handler.removeCallbacks(ticker)
        ticker.run()
    }

    fun resetTimer() {
        handler.removeCallbacks(ticker)
    }

    // Redraws the codes and the countdown of the first account (the default period without one).
    private fun tick() {
        val first = otpList.firstOrNull()?.let { accounts[it.id] }
        val remaining = if (first != null) {
            OtpGenerator.remainingSeconds(first, OtpGenerator.now())
        } else {
            OtpGenerator.DEFAULT_PERIOD - Math.floorMod(OtpGenerator.now() / 1000, OtpGenerator.DEFAULT_PERIOD.toLong()).toInt()
        }
        mBinding.statusText.text = context.getString(R.string.home_otp_countdown, remaining)
        mAdapter.updateData(otpList, showOtp)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetTimer()
    }

    companion object {
        @JvmField
        val defaultFlag = 0
    }
}
