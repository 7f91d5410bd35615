/*
 * Which vendor ROM the phone runs, from its system properties (ApmCommonUtils.getRomVersion).
 */
package unnamed;

import android.text.TextUtils;

public final class RomUtils {
    private RomUtils() {
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(ApmCommonUtils.getSystemProperty("ro.miui.ui.version.name"));
    }

    /** EMUI's version text (e.g. "EmotionUI_10.0.0"), empty on other ROMs. */
    public static String getEmuiVersion() {
        return ApmCommonUtils.getSystemProperty("ro.build.version.emui");
    }
}
