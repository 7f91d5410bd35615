/*
 * Handles the password-set result for its fragment. The loading button is always stopped. Only a
 * result whose result field equals "success" goes on to show a toast and store use_start_password
 * as false. It then either pops the back stack or asks the view model for user info.
 */
package unnamed

import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.fragment.LoginPasswordSetFragment
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R

/** LoginPasswordSetFragment.performPwdSetResult 的引用，持有 Fragment 以访问 binding / viewModel / 方法 */
class PerformPwdSetResultReference(
    private val receiver: LoginPasswordSetFragment,
) : Function1<CommonStringResultBean?, Unit> {
    @Override
    override fun invoke(result: CommonStringResultBean?) {
        // This runs before the result check, so the button also stops on a null or failed result.
        receiver.mBinding.loadingButton.stopLoading()
        if (result != null && "success" == result.result) {
            // 修改密码成功
            ToastUtils.show(TopGoApplication.instance.getString(R.string.account_modify_success))
            AppConfig.getInstance()
            AppConfig.kv.encode("use_start_password", false)
            if (receiver.isAccountSet) {
                // 设置成功
                receiver.findNavController()
                    .popBackStack()
            } else {
                // 密码更新成功，需要更新一下信息
                receiver.viewModel.getUserInfo()
            }
        }
    }
}
