/*
 * The store of the home guest Wi-Fi card's display state ("guest_card_show").
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class GuestCardPreference {
    public final MMKV prefs = MMKV.mmkvWithID("guest_card");
}
