/*
 * Callback of ConfigRepository's cached security-check config load.
 */
package unnamed;

import com.bytedance.topgo.network.BaseDataSource;

public interface SecurityConfigCallback<T> extends BaseDataSource.LoadCallback<T> {
}
