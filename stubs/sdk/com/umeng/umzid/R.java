/*
 * Stand-in for the R class of the push SDK's device-id library (com.umeng.umzid, vendor, not
 * public), whose merged resources carried the app's name. Its string app_name is the app's own
 * string resource.
 */
package com.umeng.umzid;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = com.volcengine.corplink.R.string.app_name;

        private string() {
        }
    }
}
