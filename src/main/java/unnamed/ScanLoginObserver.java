/*
 * Answer of the scan-to-sign-in confirmation that LoginScanResultViewModel.scanLogin chains after
 * fetching the CSRF token: the result goes to loginResult; a failure is shown and reported as
 * "fail" there too.
 */
package unnamed;

import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.network.error.ActionError;
import com.bytedance.topgo.viewmodel.LoginScanResultViewModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Turns the confirmation answer into one value on loginResult: the server's result string on
 * success, or "fail" after any failure. A refused answer takes the failure path as well.
 */
public final class ScanLoginObserver implements Observer<BaseResponse<CommonStringResultBean>> {
    public final LoginScanResultViewModel viewModel;

    public ScanLoginObserver(LoginScanResultViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSubscribe(Disposable d) {
        viewModel.addDisposable(d);
    }

    @Override
    public void onNext(BaseResponse<CommonStringResultBean> response) {
        // A nonzero code is a refusal; it becomes an ActionError carrying code, message and action
        // and goes through onError, so loginResult ends as "fail".
        if (response.code != 0) {
            onError(new ActionError(response.code, response.message, response.action));
            return;
        }
        SdkUtils.logInfo(LoginScanResultViewModel.logTag, "api/token/verify/v2 result =" + response.data);
        // Code 0 with no data leaves loginResult unchanged, so observers get no value at all.
        if (response.data != null) {
            viewModel.loginResult.setValue(response.data.result);
        }
    }

    @Override
    public void onError(Throwable e) {
        // The error is handled first, then "fail" is set.
        viewModel.handleNetworkError(e);
        viewModel.loginResult.setValue("fail");
    }

    @Override
    public void onComplete() {
    }
}
