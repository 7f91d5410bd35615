/*
 * Landing page of the network diagnosis (corplink://network_diagnose, the drawer's diagnosis row):
 * says what is checked and opens the diagnosis itself or the advanced check of one address.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bytedance.topgo.base.BaseActivity
import com.volcengine.corplink.R

class DiagnoseEntryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diagnose_entry)
        setToolbar(getString(R.string.diagnose_title), false)
        val listener = View.OnClickListener { onDiagnoseClick(this, it) }
        findViewById<View>(R.id.btn_diagnose_start).setOnClickListener(listener)
        findViewById<View>(R.id.tv_diagnose_advanced).setOnClickListener(listener)
    }

    companion object {
        /** Start opens the diagnosis, the advanced row the check of one address. */
        @JvmStatic
        fun onDiagnoseClick(activity: DiagnoseEntryActivity, view: View) {
            when (view.id) {
                R.id.btn_diagnose_start -> activity.startActivity(Intent(activity, DiagnoseProcessActivity::class.java))
                R.id.tv_diagnose_advanced -> activity.startActivity(Intent(activity, DiagnoseAdvancedActivity::class.java))
            }
        }
    }
}
