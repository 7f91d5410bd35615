/*
 * The company's alarm phone numbers (corplink://alarm_number): the contacts the company calls
 * from for security alarms, each a vCard. The list shows each contact's name and numbers; "Save"
 * hands the contact to the phone's contacts app so those calls are recognised. The list loads
 * through AlarmNumberViewModel; AlarmNumberCallback routes the loaded list (kind 0) and a failure
 * (other kinds) to onNumbersLoaded / onNumbersLoadFailed.
 */
package com.bytedance.topgo.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.AlarmNumberBean
import com.bytedance.topgo.bean.AlarmNumberListBean
import com.bytedance.topgo.viewmodel.AlarmNumberViewModel
import com.volcengine.corplink.R
import unnamed.AlarmNumberCallback
import unnamed.BaseViewModel
import unnamed.SdkUtils

class AlarmPhoneNumActivity : BaseActivity() {
    private val viewModel: AlarmNumberViewModel by viewModels()
    private lateinit var listView: LinearLayout
    private lateinit var emptyView: TextView

    override fun initViewModel(): BaseViewModel {
        val loaded = AlarmNumberCallback(this, 0)
        viewModel.mAlarmNumber.observe(this) { loaded.invoke(it) }
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_phone_num)
        setToolbar(getString(R.string.alarm_number_title), false)
        listView = findViewById(R.id.ll_alarm_numbers)
        emptyView = findViewById(R.id.tv_alarm_empty)
        @Suppress("UNCHECKED_CAST")
        viewModel.getAlarmNumber(AlarmNumberCallback(this, 1) as (Any?) -> Unit)
    }

    private fun showNumbers(contacts: List<AlarmNumberBean>) {
        listView.removeAllViews()
        emptyView.visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
        for (contact in contacts) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_alarm_number, listView, false)
            val phones = phonesOf(contact.vcfData)
            row.findViewById<TextView>(R.id.tv_alarm_name).text = contact.name
            row.findViewById<TextView>(R.id.tv_alarm_phones).text = phones.joinToString("\n")
            row.findViewById<View>(R.id.btn_alarm_save).setOnClickListener { saveContact(contact.name, phones) }
            listView.addView(row)
        }
    }

    /** Opens the contacts app's new-contact form filled with the name and up to three numbers. */
    private fun saveContact(name: String?, phones: List<String>) {
        val intent = Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
        val keys = arrayOf(ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE)
        phones.take(keys.size).forEachIndexed { i, phone -> intent.putExtra(keys[i], phone) }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            SdkUtils.logError(TAG, "no contacts app", e)
            showToast(getString(R.string.alarm_number_no_contacts_app))
        }
    }

    companion object {
        private const val TAG = "AlarmPhoneNumActivity"

        /** The numbers (TEL lines) of a vCard. */
        @JvmStatic
        fun phonesOf(vcf: String?): List<String> =
            vcf.orEmpty().lines().map { it.trim() }
                .filter { it.uppercase().startsWith("TEL") && it.contains(':') }
                .map { it.substringAfter(':').trim() }
                .filter { it.isNotEmpty() }

        @JvmStatic
        fun onNumbersLoaded(activity: AlarmPhoneNumActivity, list: AlarmNumberListBean?): Any {
            activity.showNumbers(list?.contacts.orEmpty())
            return Unit
        }

        @JvmStatic
        fun onNumbersLoadFailed(activity: AlarmPhoneNumActivity, error: Throwable?): Any {
            SdkUtils.logInfo(TAG, "alarm numbers not loaded: " + error?.message)
            activity.showNumbers(emptyList())
            return Unit
        }
    }
}
