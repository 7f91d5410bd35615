/*
 * Callback of ConfigRepository's cached configuration loads (lab list, client settings): first
 * the cached answer, if any, then the fresh one.
 */
package unnamed;

import com.bytedance.topgo.network.BaseDataSource;

public interface ConfigCallback<T> extends BaseDataSource.LoadCallback<T> {
}
