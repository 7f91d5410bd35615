/*
 * Interprets MFA responses: one check decides whether a verification response succeeded, and one
 * turns the declared MFA types into a normalised list of supported ones.
 */
package unnamed;

import com.bytedance.topgo.bean.MfaCodeResultBean;
import com.bytedance.topgo.bean.MfaTypeBean;
import com.bytedance.topgo.network.BaseResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;

/**
 * MFA utilities.
 */
public abstract class MfaUtils {

    /** 业务判断 — 根据 code 为 0 且 MfaCodeResultBean.result 为 "success" 判定验证是否通过 */
    public static final boolean isSuccess(BaseResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // A non-zero code fails even if data says success, and code 0 with null data or a null
        // result also fails.
        if (response.code == 0) {
            MfaCodeResultBean mfaCodeResultBean = (MfaCodeResultBean) response.data;
            String result = null;
            if (mfaCodeResultBean != null) {
                result = mfaCodeResultBean.result;
            }
            return Intrinsics.areEqual(result, "success");
        }
        return false;
    }

    /**
     * Accepted values after normalisation; the match is exact, so entries must already be trimmed
     * and lower-case.
     */
    public static final Set VALID_TYPES = SetsKt.setOf(new String[]{"otp", "mobile", "email"});

    /** 业务判断 — 从 MfaTypeBean 中提取、归一化并过滤有效的 MFA 类型列表 */
    public static final List<String> filterTypes(MfaTypeBean bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
        Collection typeList = (Collection) (bean.type != null ? CollectionsKt.listOf(bean.type) : EmptyList.INSTANCE);
        Object types = bean.types;
        // The types list comes first and the single type is appended after it; either may be null,
        // and duplicates are kept.
        List mfaTypes = CollectionsKt.plus((Iterable) (types != null ? types : EmptyList.INSTANCE), typeList);
        ArrayList normalized = new ArrayList(CollectionsKt.collectionSizeOrDefault(mfaTypes, 10));
        for (String item : (List<String>) mfaTypes) {
            // A null entry throws here rather than being skipped.
            Intrinsics.checkNotNull(item);
            String trimmed = StringsKt.trim(item).toString();
            // Locale.ROOT keeps lower-casing independent of the device language. Example: types ["
            // OTP ", "sms"] with type "Email" gives ["otp", "email"].
            String lowerCase = trimmed.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            normalized.add(lowerCase);
        }
        List filtered = new ArrayList();
        for (Object item2 : normalized) {
            if (VALID_TYPES.contains((String) item2)) {
                filtered.add(item2);
            }
        }
        return CollectionsKt.toList(filtered);
    }

    /** After a failed OTP verify, the first other offered type; no fallback otherwise. */
    public static final String nextFallbackType(com.bytedance.topgo.viewmodel.VpnMfaOperation operation, String type, List available) {
        if (operation != com.bytedance.topgo.viewmodel.VpnMfaOperation.VERIFY || !"otp".equals(type)) return null;
        for (Object t : available) if (!"otp".equals(t)) return (String) t;
        return null;
    }
}
