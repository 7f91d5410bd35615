/*
 * The common parameters every APM report carries (null: none).
 */
package unnamed;

import java.util.Map;

public interface CommonParamsProvider {
    Map getCommonParams();
}
