/*
 * A string-keyed map that starts with state set to success and keeps a reference to an Outer.
 */
package unnamed;

import java.util.HashMap;

public class StateMap extends HashMap<String, Object> {
    final ResultSender outer;

    public StateMap(ResultSender outer) {
        super();
        this.outer = outer;
        put("state", "success");
    }

}
