/*
 * Holds a list of items (SharedListHolder.sharedEmptyList).
 */
package unnamed;

import java.util.List;

public final class ListHolder {
    public List<Object> items;
}
