/*
 * R8 merged several small classes under this name. The role written here is the one
 * SecurityConfigViewModel uses: a context with a fresh Intent for a background job (the other
 * roles, a country-list row binding and a page holder, are written by their users).
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class ItemCountryLetterBinding {
    public final Context context;
    public final Intent intent;

    public ItemCountryLetterBinding(Context context) {
        this.context = context;
        this.intent = new Intent();
    }

    /** The page-holder role: ActionRunnable 3 loads a url in this page (a base.ActivityHolder). */
    public Object activityHolder;

    public ItemCountryLetterBinding(Object activityHolder, int kind) {
        this.context = null;
        this.intent = null;
        this.activityHolder = activityHolder;
    }
}
