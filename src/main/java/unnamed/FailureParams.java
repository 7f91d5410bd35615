/*
 * String map preset with a failure state, the error message and the error code as decimal text.
 */
package unnamed;

import java.util.HashMap;

public class FailureParams extends HashMap<String, String> {
    final ResultSender outer;

    public FailureParams(ResultSender outer, String errMsg, int errCode) {
        this.outer = outer;
        put("state", "failure");
        put("err_msg", errMsg);
        put("err_code", String.valueOf(errCode));
    }
}
