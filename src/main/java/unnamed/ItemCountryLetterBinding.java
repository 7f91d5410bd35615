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
    /** The country list's letter row (kind 9): root the ConstraintLayout, firstView the letter. */
    public Object root;
    public Object firstView;
    public int kind;

    public ItemCountryLetterBinding(int kind, Object root, Object firstView, boolean unused) {
        this.context = null;
        this.intent = null;
        this.kind = kind;
        this.root = root;
        this.firstView = firstView;
    }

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
