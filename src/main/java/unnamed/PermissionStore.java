/*
 * Opens the MMKV store with id "permission_info" when the object is constructed.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class PermissionStore {
    public final MMKV store = MMKV.mmkvWithID("permission_info");
}
