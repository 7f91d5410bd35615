/*
 * Holds one home-menu row: its name, icon, highlight flag and a type code taken from the companion
 * constants.
 */
package com.bytedance.topgo.bean

/**
 * <pre>
 *     desc   : 首页菜单项
 * </pre>
 */
data class HomeMenuItem(
    var name: String,
    var icon: Int,
    var type: Int,
    var highlight: Boolean = false
) {
    companion object {
        const val TYPE_ACCOUNT = 0
        const val TYPE_PROBLEM = 1
        const val TYPE_AUTH_PERMISSION = 2
        const val TYPE_ABOUT = 3
        const val TYPE_SETTING = 4
        const val TYPE_FEEDBACK = 5
    }
}
