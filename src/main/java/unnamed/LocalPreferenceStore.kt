/*
 * The device-local preferences (MMKV "local_preference": values that stay on this device);
 * ServiceFactory 15 makes it.
 */
package unnamed

import com.tencent.mmkv.MMKV

class LocalPreferenceStore {
    val kv: MMKV = MMKV.mmkvWithID("local_preference")
}
