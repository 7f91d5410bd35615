/*
 * Supplies no extra user data for crash reports: getUserData returns null for every crash type.
 */
package unnamed;

import com.apm.insight.AttachUserData;
import com.apm.insight.CrashType;

import java.util.Map;

/**
 * Get User Define Data
 */
public final class UserDataProvider implements AttachUserData {
    @Override
    public final Map getUserData(CrashType crashType) {
        return null;
    }
}
