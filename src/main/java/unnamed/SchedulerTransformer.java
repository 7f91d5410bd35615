/*
 * Rx transformer of RxUtils: kind 0 subscribes on the io scheduler and delivers on the main thread
 * (errors after the queued items), kind 1 only delivers on the main thread.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import com.bytedance.topgo.network.RxUtils;

public final class SchedulerTransformer<T> implements ObservableTransformer<T, T> {
    private final int kind;

    public SchedulerTransformer(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ObservableSource<T> apply(Observable<T> upstream) {
        return kind == 0 ? RxUtils.applyIoAndMain(upstream) : RxUtils.applyMainThread(upstream);
    }
}
