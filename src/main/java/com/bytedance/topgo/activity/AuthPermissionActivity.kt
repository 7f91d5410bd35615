/*
 * The drawer's "Permissions" page: each runtime permission the app asks for (camera for scanning,
 * notifications for approval requests, location for the Wi-Fi name), whether it is allowed now,
 * and a button to the app's system settings where they are changed.
 */
package com.bytedance.topgo.activity

import android.Manifest
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.bytedance.topgo.base.BaseActivity
import com.volcengine.corplink.R
import unnamed.AppSupport

/**
 * Holds no permission state of its own: every row is rebuilt from what the system reports each
 * time the page comes to the foreground.
 */
class AuthPermissionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_permission)
        setToolbar(getString(R.string.authorize_title), false)
        // The settings button only leaves the app; any change made there shows on return because
        // onResume rebuilds the rows.
        findViewById<TextView>(R.id.btn_settings).setOnClickListener { AppSupport.openAppSettings(this) }
    }

    override fun onResume() {
        super.onResume()
        val list = findViewById<LinearLayout>(R.id.ll_permissions)
        // Clearing first keeps the list at exactly three rows, however often the page resumes.
        list.removeAllViews()
        addRow(list, R.string.authorize_permission_camera, granted(Manifest.permission.CAMERA))
        // Notifications are judged by whether they are enabled for the app rather than by a
        // runtime permission check, so switching them off in the settings shows as not allowed.
        addRow(list, R.string.authorize_permission_notification, NotificationManagerCompat.from(this).areNotificationsEnabled())
        addRow(list, R.string.authorize_permission_location, granted(Manifest.permission.ACCESS_FINE_LOCATION))
    }

    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED

    private fun addRow(list: LinearLayout, label: Int, allowed: Boolean) {
        val row = TextView(this)
        row.text = getString(label) + "  ·  " +
            getString(if (allowed) R.string.authorize_permission_granted else R.string.authorize_permission_denied)
        row.gravity = Gravity.CENTER_VERTICAL
        // Converts 52 dp to pixels; at density 2.0 the row is at least 104 px tall, and toInt
        // drops any fraction.
        row.minHeight = (52 * resources.displayMetrics.density).toInt()
        // Only the left edge is padded, by 16 dp (48 px at density 3.0).
        row.setPadding((16 * resources.displayMetrics.density).toInt(), 0, 0, 0)
        row.setTextColor(ContextCompat.getColor(this, R.color.text_title_black))
        list.addView(row)
    }
}
