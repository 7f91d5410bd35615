/*
 * Creates one ListHolder with an empty list at class load. It is shared by all users, so changes
 * to its items are seen everywhere.
 */
package unnamed;

import java.util.ArrayList;

public abstract class SharedListHolder {
    public static final ListHolder sharedEmptyList;

    static {
        ListHolder listHolder = new ListHolder();
        listHolder.items = new ArrayList<>();
        sharedEmptyList = listHolder;
    }
}
