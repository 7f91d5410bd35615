/*
 * Carries optional byte, string and string-list extras that callers assign directly, plus one
 * shared immutable empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ResultHolder {
    public static final List EMPTY_LIST = Collections.unmodifiableList(new ArrayList());

    public byte[] byteArrayExtra;
    public String stringExtra;
    public List stringListExtra;
}
