/*
 * The Gson type of the OTP URL list that OtpConfigStore (the custom OTP preference) keeps as JSON:
 * a list of otpauth:// URI strings.
 */
package com.bytedance.topgo.preference;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class OtpUrlListTypeToken extends TypeToken<ArrayList<String>> {
}
