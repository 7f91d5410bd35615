/*
 * A single function object that handles both outcomes of the forgot-password MFA OTP request for
 * one fragment, with classId choosing the branch. Case 0 receives a LoginV2Result, stops the
 * loading button and passes the fragment's pageType and the result to handleResult. Any other id
 * receives a Throwable and only stops the button. Both branches return Unit.a.
 */
package unnamed;

import com.bytedance.topgo.bean.LoginV2Result;
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaOTPFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginOtpCallback implements Function1 {
   public final int classId;
   public final LoginV2ForgetPwdMfaOTPFragment fragment;

   public LoginOtpCallback(LoginV2ForgetPwdMfaOTPFragment fragment, int classId) {
      this.classId = classId;
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object value) {
      switch(this.classId) {
         case 0: {
            LoginV2Result it = (LoginV2Result)value;
            LoginV2ForgetPwdMfaOTPFragment fragment = this.fragment;
            ForgetPwdMfaOtpBinding binding = fragment.mBinding;
            if (binding != null) {
               binding.loadingButton.stopLoading();
               fragment.handleResult(fragment.pageType, it);
               return Unit.INSTANCE;
            } else {
               // A null binding is passed to Intrinsics.throwUninitializedPropertyAccessException with
               // the field name, which throws; the throw null after it is never reached.
               Intrinsics.throwUninitializedPropertyAccessException("mBinding");
               throw null;
            }
         }
         default: {
            Throwable it = (Throwable)value;
            Intrinsics.checkNotNullParameter(it, "it");
            ForgetPwdMfaOtpBinding binding = this.fragment.mBinding;
            if (binding != null) {
               binding.loadingButton.stopLoading();
               return Unit.INSTANCE;
            } else {
               Intrinsics.throwUninitializedPropertyAccessException("mBinding");
               throw null;
            }
         }
      }
   }
}
