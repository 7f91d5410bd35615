/*
 * Builds ZtnaFetchResult values either for a network failure or from a server BaseResponse.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.bytedance.topgo.network.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

public final class ZtnaFetchResultKt {
    public static final <T> ZtnaFetchResult<T> networkErrorFetchResult(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // For a network failure, data is null and the boolean is true, while results built from a
        // server response pass false. That boolean is what tells the two apart.
        return new ZtnaFetchResult<>(null, code, message, "", true);
    }

    public static final <T> ZtnaFetchResult<T> toFetchResult(BaseResponse<T> baseResponse) {
        Intrinsics.checkNotNullParameter(baseResponse, "resp");
        String message = baseResponse.message;
        if (message == null) {
            message = "";
        }
        String action = baseResponse.action;
        // Null message and null action both become "", so a response with code 0 and no message
        // gives data, 0, "", "".
        return new ZtnaFetchResult<>(baseResponse.data, baseResponse.code, message, action != null ? action : "", false);
    }
}
