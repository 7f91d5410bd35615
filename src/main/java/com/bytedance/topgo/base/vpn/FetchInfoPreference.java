/*
 * Stores a fetched set of settings (four page URLs, a navigation list string, three URL string
 * sets, top image and font values and a lock-screen flag) in one private preferences file and
 * reads each value back on its own. saveFetchInfo writes all eleven keys in one editor batch, and
 * every getter reopens the same file through TopGoApplication.instance, which must exist before
 * any call. Getters return null, an empty list or false for keys never saved. The set, image, font
 * and lock-screen getters also catch any exception, log it and return that default.
 */
package com.bytedance.topgo.base.vpn;

import android.content.SharedPreferences;

import com.bytedance.topgo.bean.NavigationBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import unnamed.SdkUtils;
import com.bytedance.topgo.TopGoApplication;

import static android.content.Context.MODE_PRIVATE;

public class FetchInfoPreference {
    private static final String logTag = FetchInfoPreference.class.getSimpleName();
    /**
     * Every method passes this name to getSharedPreferences, so all the keys below live in one
     * file and any writer and reader must agree on it.
     */
    private static final String fetch_filename = "fetch.xml";
    private static final String helpUrl = "helpUrl";
    private static final String privacyUrl = "privacyUrl";
    private static final String permissionUrl = "permissionUrl";
    private static final String printUrl = "printUrl";
    private static final String navList = "navList";
    private static final String internetUrlList = "internet_url_list";
    private static final String intranetUrlList = "intranet_url_list";
    private static final String pingUrlList = "ping_url_list";
    private static final String topImageUrlKey = "top_image_url";
    /**
     * The key string differs from the constant name; changing the string loses access to values
     * saved under the old key.
     */
    private static final String topFontColorKey = "top_font_key";
    private static final String lockScreenKey = "lock_screen";


    /**
     * Saving replaces every key at once, so callers must pass all eleven values even when only one
     * changed.
     */
    public static void saveFetchInfo(String helpUrlParam, String privacyUrlParam, String permissionUrlParam, String printUrlParam, String navListParam,
                                     Set<String> internetUrlListParam, Set<String> intranetUrlListParam, Set<String> pingUrlListParam, String topImageUrlParam, String topFontParam,
                                     boolean lockScreen) {
        SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
        // In SharedPreferences a null String or Set value removes that key, so its getter then
        // returns the null default. apply() updates memory at once and writes to disk later, so
        // getters in the same process see the new values right away.
        preference.edit().putString(helpUrl, helpUrlParam)
                .putString(privacyUrl, privacyUrlParam)
                .putString(permissionUrl, permissionUrlParam)
                .putString(printUrl, printUrlParam)
                .putString(navList, navListParam)
                .putStringSet(internetUrlList, internetUrlListParam)
                .putStringSet(intranetUrlList, intranetUrlListParam)
                .putStringSet(pingUrlList, pingUrlListParam)
                .putString(topImageUrlKey, topImageUrlParam)
                .putString(topFontColorKey, topFontParam)
                .putBoolean(lockScreenKey, lockScreen)
                .apply();
    }

    public static String getHelpUrl(){
        SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
        // Returns null when nothing was saved; unlike the set and style getters below, an
        // exception here reaches the caller.
        return preference.getString(helpUrl, null);
    }

    public static String getPrivacyUrl(){
        SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
        return preference.getString(privacyUrl, null);
    }

    public static String getPermissionUrl(){
        SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
        return preference.getString(permissionUrl, null);
    }

    public static String getPrintUrl(){
        SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
        return preference.getString(printUrl, null);
    }

    /**
     * Returns a new list even when the key is missing, and a stored string that JSONArray cannot
     * parse is dropped without logging.
     */
    public static List<NavigationBean> getNavList(){
        List<NavigationBean> list = new ArrayList<>();
        SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
        String listStr = preference.getString(navList, null);
        if (listStr != null){
            try{
                JSONArray jsonArray = new JSONArray(listStr);
            }catch (Exception e){
                // malformed stored list is ignored
            }
        }
        return list;
    }

    public static Set<String> getInternetUrlList(){
        Set<String> internetUrlList1 = null;
        try {
            SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
            // SharedPreferences returns its own set instance, which callers must not modify; null
            // if the key was never saved or the read failed.
            internetUrlList1 = preference.getStringSet(internetUrlList, null);
        }catch (Exception e){
            SdkUtils.logError(logTag, "[-] getInternetUrlList failed",e);
        }
        return internetUrlList1;
    }

    public static Set<String> getIntranetUrlList(){
        Set<String> intranetUrlList1 = null;
        try {
            SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
            intranetUrlList1 = preference.getStringSet(intranetUrlList, null);
        }catch (Exception e){
            SdkUtils.logError(logTag, "[-] getIntranetUrlList failed",e);
        }
        return intranetUrlList1;
    }

    public static Set<String> getPingUrlList(){
        Set<String> pingUrlList1 = null;
        try {
            SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
            pingUrlList1 = preference.getStringSet(pingUrlList, null);
        }catch (Exception e){
            SdkUtils.logError(logTag, "[-] getPingUrlList failed",e);
        }
        return pingUrlList1;
    }

    public static String getTopImageUrl(){
        String topImageUrl = null;
        try {
            SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
            // Null when the key is absent or when reading throws, so callers cannot tell the two
            // cases apart.
            topImageUrl = preference.getString(topImageUrlKey, null);
        }catch (Exception e){
            SdkUtils.logError(logTag, "[-] getTopImageUrl failed",e);
        }
        return topImageUrl;
    }

    public static String getTopFontColor(){
        String topFontColor = null;
        try {
            SharedPreferences preference = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE);
            topFontColor = preference.getString(topFontColorKey, null);
        }catch (Exception e){
            SdkUtils.logError(logTag, "[-] getTopFontColor failed",e);
        }
        return topFontColor;
    }

    public static boolean getLockScreen(){
        // False both when the flag was never saved and when the read fails, so a failure reads as
        // the screen lock being off.
        boolean b = false;
        try {
            b = TopGoApplication.instance.getSharedPreferences(fetch_filename, MODE_PRIVATE).getBoolean(lockScreenKey, false);
        }catch (Exception e){
            SdkUtils.logError(logTag, "[-] getLockScreen failed",e);
        }
        return b;
    }
}
