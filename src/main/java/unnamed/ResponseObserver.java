/*
 * Adapts an RxJava stream of Retrofit responses to a LoadCallback, reporting each successful
 * response and every failure.
 */
package unnamed;

import com.bytedance.topgo.network.BaseDataSource.LoadCallback;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;
import retrofit2.Response;

public final class ResponseObserver implements Observer {

    public final LoadCallback callback;

    public ResponseObserver(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onNext(Object value) {
        Response response = (Response)value;
        // A non-2xx response is wrapped in HttpException and sent through onError, so loadFail
        // receives HTTP errors and stream errors alike.
        if (!response.isSuccessful()) {
            this.onError(new HttpException(response));
        } else {
            this.callback.loadSuccess(response);
        }

    }

    @Override
    public final void onError(Throwable error) {
        this.callback.loadFail(error);
    }

    @Override
    public final void onComplete() {
    }
}
