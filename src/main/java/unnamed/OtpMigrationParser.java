/*
 * Turns an otpauth-migration link into a list of standard otpauth URIs, one for each account it
 * carries. The data query parameter is Base64-decoded and parsed as an OTPMigrationBean payload.
 * For each OtpParameters entry, the three static maps turn the enum values into the strings used
 * in the URI. The secret is Base32-encoded inline. Any failure, checked ones included, leaves
 * through rethrow unchanged.
 */
package unnamed;

import android.net.Uri;
import android.util.Base64;

import com.bytedance.topgo.bean.protobuf.OTPMigrationBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class OtpMigrationParser {
    /**
     * Maps each supported Algorithm value to its URI name; ALGORITHM_UNSPECIFIED has no entry, so
     * it never yields an algorithm parameter.
     */
    public static final Object ALGORITHM_NAMES;
    /**
     * Maps DigitCount values to the digits string. Only six and eight are listed, so any other
     * count is left out of the URI.
     */
    public static final Object DIGIT_NAMES;
    /**
     * Maps OtpType to the URI authority. A type missing here makes parseMigrationLink throw for
     * the whole link, not just skip that entry.
     */
    public static final Object TYPE_NAMES;

    static {
        ALGORITHM_NAMES = MapsKt.mapOf(new Pair[]{
                new Pair(OTPMigrationBean.Payload.Algorithm.ALGORITHM_SHA1, "SHA1"),
                new Pair(OTPMigrationBean.Payload.Algorithm.ALGORITHM_SHA256, "SHA256"),
                new Pair(OTPMigrationBean.Payload.Algorithm.ALGORITHM_SHA512, "SHA512"),
                new Pair(OTPMigrationBean.Payload.Algorithm.ALGORITHM_MD5, "MD5")});
        DIGIT_NAMES = MapsKt.mapOf(new Pair[]{
                new Pair(OTPMigrationBean.Payload.DigitCount.DIGIT_COUNT_SIX, "6"),
                new Pair(OTPMigrationBean.Payload.DigitCount.DIGIT_COUNT_EIGHT, "8")});
        TYPE_NAMES = MapsKt.mapOf(new Pair[]{
                new Pair(OTPMigrationBean.Payload.OtpType.OTP_TYPE_HOTP, "hotp"),
                new Pair(OTPMigrationBean.Payload.OtpType.OTP_TYPE_TOTP, "totp")});
    }

    public static ArrayList parseMigrationLink(String migrationUrl) {
        try {
            byte[] bArrDecode;
            Intrinsics.checkNotNullParameter(migrationUrl, "migrationUrl");
            Uri uri = Uri.parse(migrationUrl);
            // Both the scheme and the host must match exactly, or the link is rejected before any
            // decoding happens.
            if (!Intrinsics.areEqual(uri.getScheme(), "otpauth-migration") || !Intrinsics.areEqual(uri.getHost(), "offline")) {
                throw new IllegalArgumentException("\u65e0\u6548\u7684\u8fc1\u79fb\u94fe\u63a5\u683c\u5f0f");
            }
            String queryParameter = uri.getQueryParameter("data");
            if (queryParameter == null) {
                throw new IllegalArgumentException("\u8fc1\u79fb\u94fe\u63a5\u7f3a\u5c11data\u53c2\u6570");
            }
            try {
                // Flag 3 combines NO_PADDING and NO_WRAP. URL_SAFE is not set, so the standard
                // Base64 alphabet is expected. A decode failure is wrapped, with the original
                // exception kept as the cause.
                bArrDecode = Base64.decode(queryParameter, 3);
                Intrinsics.checkNotNull(bArrDecode);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("\u65e0\u6548\u7684Base64\u6570\u636e", e);
            }
            List<OTPMigrationBean.Payload.OtpParameters> otpParametersList = OTPMigrationBean.Payload.parseFrom(bArrDecode).getOtpParametersList();
            Intrinsics.checkNotNullExpressionValue(otpParametersList, "getOtpParametersList(...)");
            Iterable iterable = otpParametersList;
            // Sized up front from the parameter list so the loop below does not have to grow it.
            Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                OTPMigrationBean.Payload.OtpParameters parameters = (OTPMigrationBean.Payload.OtpParameters) it.next();
                Intrinsics.checkNotNull(parameters);
                String typeName = (String) ((Map) TYPE_NAMES).get(parameters.getType());
                if (typeName == null) {
                    throw new IllegalArgumentException("\u4e0d\u652f\u6301\u7684OTP\u7c7b\u578b: " + parameters.getType());
                }
                String name = parameters.getName();
                if (name == null) {
                    name = "";
                }
                String encode = Uri.encode(name);
                // The LinkedHashMap fixes the query order as algorithm, digits, issuer, secret,
                // counter, which is the order of the puts below.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                if (parameters.getAlgorithm() != OTPMigrationBean.Payload.Algorithm.ALGORITHM_UNSPECIFIED) {
                    String algorithmName = (String) ((Map) ALGORITHM_NAMES).get(parameters.getAlgorithm());
                    if (algorithmName != null) {
                        linkedHashMap.put("algorithm", algorithmName);
                    }
                }
                if (parameters.getDigits() != OTPMigrationBean.Payload.DigitCount.DIGIT_COUNT_UNSPECIFIED) {
                    String digitsName = (String) ((Map) DIGIT_NAMES).get(parameters.getDigits());
                    if (digitsName != null) {
                        linkedHashMap.put("digits", digitsName);
                    }
                }
                String issuer = parameters.getIssuer();
                Intrinsics.checkNotNullExpressionValue(issuer, "getIssuer(...)");
                // An empty issuer is left out, not written as "issuer=".
                if (issuer.length() > 0) {
                    linkedHashMap.put("issuer", parameters.getIssuer());
                }
                // A missing or empty secret leaves the URI without a secret parameter.
                if (parameters.getSecret() != null && !parameters.getSecret().isEmpty()) {
                    byte[] byteArray = parameters.getSecret().toByteArray();
                    Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                    Base32Codec codec = Base32Codec.DEFAULT;
                    String strEncode = "";
                    if (byteArray.length != 0) {
                        // 268435456 is 2^28, so the limit keeps byteArray.length * 8 below 2^31
                        // and the capacity sum inside int range.
                        if (byteArray.length >= 268435456) {
                            throw new IllegalArgumentException();
                        }
                        int bitsPerChar = codec.bitsPerChar;
                        // Rounds up the number of output chars. With 5 bits per char, 1 byte needs
                        // (8 + 4) / 5 = 2 chars.
                        int capacity = (byteArray.length * 8 + bitsPerChar - 1) / bitsPerChar;
                        StringBuilder builder = new StringBuilder(capacity);
                        // Shift bytes into a bit buffer and emit one alphabet char per bitsPerChar bits
                        int buffer = byteArray[0];
                        int next = 1;
                        int bitsLeft = 8;
                        // Trace with 5 bits per char and one byte. First pass: bitsLeft drops from
                        // 8 to 3 and the top 5 bits are emitted. Second pass: 3 is below 5 and no
                        // bytes remain, so 2 zero bits are shifted in, bitsLeft becomes 5 and then
                        // 0, and the low 3 bits plus the padding are emitted. The loop then stops.
                        while (bitsLeft > 0 || next < byteArray.length) {
                            if (bitsLeft < bitsPerChar) {
                                if (next < byteArray.length) {
                                    // The & 0xff stops sign extension of the next byte. Sign bits
                                    // from the first byte, and bits pushed past the top of the
                                    // int, never reach the window that the mask reads.
                                    buffer = buffer << 8 | byteArray[next] & 0xff;
                                    bitsLeft += 8;
                                    next++;
                                } else {
                                    int padding = bitsPerChar - bitsLeft;
                                    buffer <<= padding;
                                    bitsLeft += padding;
                                }
                            }
                            bitsLeft -= bitsPerChar;
                            // Reads the bitsPerChar bits just above the remaining bitsLeft. The
                            // mask drops everything higher.
                            int charIndex = buffer >> bitsLeft & codec.mask;
                            builder.append(codec.chars[charIndex]);
                        }
                        strEncode = builder.toString();
                    }
                    Intrinsics.checkNotNullExpressionValue(strEncode, "encode(...)");
                    linkedHashMap.put("secret", StringsKt.trimEnd(strEncode, '='));
                }
                if (parameters.getType() == OTPMigrationBean.Payload.OtpType.OTP_TYPE_HOTP) {
                    // Only HOTP entries carry the counter. TOTP URIs never get one.
                    linkedHashMap.put("counter", String.valueOf(parameters.getCounter()));
                }
                arrayList.add("otpauth://" + typeName + "/" + encode + "?" + CollectionsKt.joinToString(linkedHashMap.entrySet(), "&", "", "", -1, "...", new CallbackDispatcher(26)));
            }
            return (ArrayList) arrayList;
        } catch (Throwable thrown) {
            // rethrow always throws, so this throw is never reached. It only lets the catch block
            // end without a return.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, checked ones included
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails at run time, and the original throwable
        // propagates as it is.
        throw (T) thrown;
    }
}
