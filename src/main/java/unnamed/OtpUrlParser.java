package unnamed;

import android.net.Uri;

import com.bytedance.topgo.bean.protobuf.OTPMigrationBean;
import com.google.protobuf.ByteString;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;

public abstract class OtpUrlParser {
    /**
     * Each map is held as Object and cast to Map where it is read. Keys match exactly, so
     * algorithm "sha1" or digits "7" fall back to UNSPECIFIED.
     */
    public static final Object algorithmByName;
    public static final Object digitCountByName;
    public static final Object otpTypeByName;

    public static OTPMigrationBean.Payload.OtpParameters parseOtpUrl(String url) {
        byte[] secretBytes;
        // Rejects input before any parsing unless it begins with the otpauth scheme prefix.
        if (!StringsKt.startsWith(url, "otpauth://", false)) {
            throw new IllegalArgumentException("OTP URL必须使用otpauth协议: ".concat(url));
        }
        Uri parse;
        try {
            // Uri splits the raw string into host, path and query; values are decoded when read.
            parse = Uri.parse(url);
        } catch (Exception e) {
            throw new IllegalArgumentException("无效的OTP URL格式: ".concat(url), e);
        }
        String host = parse.getHost();
        String removePrefix = host != null ? StringsKt.removePrefix(host, "otpauth-") : null;
        SdkUtils.bracketTag("OTPMigrationEncoder");
        // A null, empty or blank type name defaults to totp.
        if (removePrefix == null || removePrefix.length() == 0 || StringsKt.isBlank(removePrefix)) {
            removePrefix = "totp";
        }
        String issuer = OtpUriParser.parseIssuer(url);
        // getQueryParameterNames is a set, so each name is stored once with the value
        // getQueryParameter returns for it. A parameter with no value is stored as "", and
        // "secret=" is rejected by the missing-secret check like an absent secret.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Set<String> queryParameterNames = parse.getQueryParameterNames();
        if (queryParameterNames != null) {
            for (String paramName : queryParameterNames) {
                String queryParameter = parse.getQueryParameter(paramName);
                if (queryParameter == null) {
                    queryParameter = "";
                }
                linkedHashMap.put(paramName, queryParameter);
            }
        }
        String secret = (String) linkedHashMap.get("secret");
        if (secret == null || secret.length() == 0) {
            throw new IllegalArgumentException("OTP URL缺少secret参数: ".concat(url));
        }
        // Upper-cased so lower-case secrets match the Base32 alphabet.
        String upperCase = secret.toUpperCase(Locale.ROOT);
        // Base32 input must be padded with '=' to a multiple of 8 characters
        int remainder = upperCase.length() % 8;
        // padCount is always 0..7. For example, a 26-character secret leaves remainder 2, so 6 '='
        // are added to make 32, while a 16-character secret gets none.
        int padCount = remainder != 0 ? 8 - remainder : 0;
        StringBuilder createBuilder = new StringBuilder(upperCase);
        if (padCount >= 0) {
            String repeat;
            if (padCount == 0) {
                repeat = "";
            } else if (!(padCount != 1)) {
                repeat = String.valueOf("=".charAt(0));
            } else {
                char charAt = "=".charAt(0);
                char[] padChars = new char[padCount];
                for (int j = 0; j < padCount; j++) {
                    padChars[j] = charAt;
                }
                repeat = new String(padChars);
            }
            createBuilder.append(repeat);
            String padded = createBuilder.toString();
            try {
                // Decode failures are rethrown as IllegalArgumentException carrying the unpadded
                // secret and the original cause.
                secretBytes = Base32Codec.decode(padded);
            } catch (Exception e) {
                throw new IllegalArgumentException("无效的Base32密钥: ".concat(secret), e);
            }
        } else {
            throw new IllegalArgumentException(("Count 'n' must be non-negative, but was " + padCount + '.').toString());
        }
        String accountName = OtpUriParser.parseAccount(url);
        OTPMigrationBean.Payload.OtpParameters.Builder newBuilder = OTPMigrationBean.Payload.OtpParameters.newBuilder();
        newBuilder.setSecret(ByteString.copyFrom(secretBytes));
        newBuilder.setName(accountName);
        // Protobuf setters reject null, so a missing issuer is stored as an empty string.
        if (issuer == null) {
            issuer = "";
        }
        newBuilder.setIssuer(issuer);
        String algorithmName = (String) linkedHashMap.get("algorithm");
        // With no algorithm parameter the field keeps its protobuf default. A present but unknown
        // name is set explicitly to ALGORITHM_UNSPECIFIED.
        if (algorithmName != null) {
            OTPMigrationBean.Payload.Algorithm algorithm = (OTPMigrationBean.Payload.Algorithm) ((Map) algorithmByName).get(algorithmName);
            if (algorithm == null) {
                algorithm = OTPMigrationBean.Payload.Algorithm.ALGORITHM_UNSPECIFIED;
            }
            newBuilder.setAlgorithm(algorithm);
        }
        String digits = (String) linkedHashMap.get("digits");
        if (digits != null) {
            OTPMigrationBean.Payload.DigitCount digitCount = (OTPMigrationBean.Payload.DigitCount) ((Map) digitCountByName).get(digits);
            if (digitCount == null) {
                digitCount = OTPMigrationBean.Payload.DigitCount.DIGIT_COUNT_UNSPECIFIED;
            }
            newBuilder.setDigits(digitCount);
        }
        // The type name is lower-cased before lookup, so a host of "HOTP" still maps to
        // OTP_TYPE_HOTP.
        OTPMigrationBean.Payload.OtpType otpType = (OTPMigrationBean.Payload.OtpType) ((Map) otpTypeByName).get(removePrefix.toLowerCase(Locale.ROOT));
        if (otpType == null) {
            otpType = OTPMigrationBean.Payload.OtpType.OTP_TYPE_UNSPECIFIED;
        }
        newBuilder.setType(otpType);
        // The counter is written only for HOTP. If it is missing or not a valid long, it becomes
        // 0.
        if (newBuilder.getType() == OTPMigrationBean.Payload.OtpType.OTP_TYPE_HOTP) {
            String counterValue = (String) linkedHashMap.get("counter");
            long counter = 0L;
            if (counterValue != null) {
                Long longOrNull = StringsKt.toLongOrNull(counterValue);
                counter = longOrNull != null ? longOrNull.longValue() : 0L;
            }
            newBuilder.setCounter(counter);
        }
        com.google.protobuf.GeneratedMessageLite build = newBuilder.build();
        return (OTPMigrationBean.Payload.OtpParameters) build;
    }

    static {
        // Keys are upper-case algorithm names, the digit strings "6" and "8", and lower-case type
        // names. Lookups use these strings exactly, apart from the lower-casing of the type.
        Pair[] pairs = {new Pair("SHA1", OTPMigrationBean.Payload.Algorithm.ALGORITHM_SHA1), new Pair("SHA256", OTPMigrationBean.Payload.Algorithm.ALGORITHM_SHA256), new Pair("SHA512", OTPMigrationBean.Payload.Algorithm.ALGORITHM_SHA512), new Pair("MD5", OTPMigrationBean.Payload.Algorithm.ALGORITHM_MD5)};
        algorithmByName = MapsKt.mapOf(pairs);
        Pair[] pairs2 = {new Pair("6", OTPMigrationBean.Payload.DigitCount.DIGIT_COUNT_SIX), new Pair("8", OTPMigrationBean.Payload.DigitCount.DIGIT_COUNT_EIGHT)};
        digitCountByName = MapsKt.mapOf(pairs2);
        Pair[] pairs3 = {new Pair("hotp", OTPMigrationBean.Payload.OtpType.OTP_TYPE_HOTP), new Pair("totp", OTPMigrationBean.Payload.OtpType.OTP_TYPE_TOTP)};
        otpTypeByName = MapsKt.mapOf(pairs3);
    }
}
